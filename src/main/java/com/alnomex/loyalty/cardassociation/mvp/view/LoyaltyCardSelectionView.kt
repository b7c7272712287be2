/*
 * What the loyalty card presenter may ask of its screen: the card image, analytics, opening
 * verification, alerts and closing with a result.
 */
package com.alnomex.loyalty.cardassociation.mvp.view

import android.content.DialogInterface
import android.net.Uri
import com.alnomex.logs.LoyaltyLogsType

interface LoyaltyCardSelectionView {
    fun showCardImage(uri: Uri)

    fun showDefaultCardicon()

    fun setFirebaseAnalytics(loyaltyLogsType: LoyaltyLogsType)

    fun openVerificationScreen()

    fun closeScreen(success: Boolean)

    fun showAlertPrompt(title: String, message: String, listener: DialogInterface.OnClickListener, isError: Boolean)
}
