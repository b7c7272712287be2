package com.alnomex.salesArea.mvp.view

import android.os.Bundle
import com.xibis.txdvenues.BaseActivity

/**
 * Lists the current venue's sales areas; the one tapped becomes the current sales area.
 */
class SalesAreaSelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("Custom deep links: from the link to the prompt and the next step")
    }
}
