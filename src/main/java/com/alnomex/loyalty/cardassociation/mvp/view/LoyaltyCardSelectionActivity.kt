/*
 * Asks whether the user already holds a loyalty card and hands each answer to its presenter. The
 * activity wires the radio group, the continue button and activity results to the presenter, and
 * carries out the presenter's view calls. It opens verification for a result and closes with
 * RESULT_OK or RESULT_CANCELED for its own caller. The presenter is created after the image view,
 * since it may use it at once.
 */
package com.alnomex.loyalty.cardassociation.mvp.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.alnomex.logs.FirebaseAnalyticsLogs
import com.alnomex.logs.LoyaltyLogsType
import com.alnomex.loyalty.cardassociation.mvp.presenter.LoyaltyCardSelectionPresenter
import com.alnomex.loyalty.cardassociation.mvp.presenter.LoyaltyCardSelectionPresenterImpl
import com.facebook.drawee.view.SimpleDraweeView
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R

/**
 * Asks whether the user already holds a loyalty card.
 */
class LoyaltyCardSelectionActivity : BaseActivity(), LoyaltyCardSelectionView {

    private lateinit var presenter: LoyaltyCardSelectionPresenter
    private lateinit var cardImage: SimpleDraweeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_card_selection)
        cardImage = findViewById(R.id.loyalty_card_image)
        // Created after the image view: the presenter shows the card image at once.
        presenter = LoyaltyCardSelectionPresenterImpl(this)
        // Each change passes the id of the checked button; the presenter decides what follows.
        findViewById<RadioGroup>(R.id.loyalty_card_options).setOnCheckedChangeListener { _, checkedId -> presenter.onOptionChanged(checkedId) }
        findViewById<View>(R.id.loyalty_card_continue).setOnClickListener {
            // The choice is read at click time, from whether the yes button is checked.
            presenter.onButtonClicked(findViewById<RadioButton>(R.id.radioButtonYes).isChecked, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is forwarded after super, so the presenter can act on a verification
        // outcome.
        presenter.onActivityResult(requestCode, resultCode)
    }

    override fun showCardImage(uri: Uri) = cardImage.setImageURI(uri)

    override fun showDefaultCardicon() = cardImage.setActualImageResource(R.drawable.ic_loyalty_card)

    /**
     * Every event is logged with the value 1.
     */
    override fun setFirebaseAnalytics(loyaltyLogsType: LoyaltyLogsType) = FirebaseAnalyticsLogs.logEventRegister(this, loyaltyLogsType, 1L)

    override fun openVerificationScreen() =
        startActivityForResult(Intent(this, LoyaltyCardVerificationActivity::class.java), LoyaltyCardSelectionPresenterImpl.REQUEST_VERIFICATION)

    override fun closeScreen(success: Boolean) {
        // The caller gets RESULT_OK only on success; any other close reports RESULT_CANCELED.
        setResult(if (success) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    override fun showAlertPrompt(title: String, message: String, listener: DialogInterface.OnClickListener, isError: Boolean) {
        // The dialog has a single OK button, which runs listener.
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener).show()
    }
}
