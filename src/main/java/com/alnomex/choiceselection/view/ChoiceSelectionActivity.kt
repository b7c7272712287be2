package com.alnomex.choiceselection.view

import android.os.Bundle
import com.xibis.txdvenues.BaseActivity

/**
 * Lets the user pick the choices of a product, or of a choice with nested choices.
 */
class ChoiceSelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("Choice selection for a product, and adding it to the basket")
    }
}
