/*
 * Presenter of the loyalty card question: the activity forwards option changes, the continue click
 * and verification results to it.
 */
package com.alnomex.loyalty.cardassociation.mvp.presenter

import com.xibis.txdvenues.CoreActivity

interface LoyaltyCardSelectionPresenter {
    fun onButtonClicked(toggleIsYesChecked: Boolean, coreActivity: CoreActivity)

    fun onOptionChanged(checkedId: Int)

    fun onActivityResult(requestCode: Int, resultCode: Int)
}
