/*
 * Drives the loyalty-card selection screen under Robolectric against the ApiStandIn rule and
 * checks where each answer leads. A No enrols the user when automatic sign-up is on and reports
 * the outcome in an alert; without automatic sign-up, a No closes the screen at once. A Yes, or
 * continue with no choice made, starts the verification screen. Each test writes the preferences
 * the screen reads through screen() before building the activity. Outcomes are read from the
 * activity's shadow: its result code, whether it is finishing, and the next activity it started.
 */
package com.alnomex.loyalty

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardSelectionActivity
import com.alnomex.loyalty.cardassociation.mvp.view.LoyaltyCardVerificationActivity
import com.facebook.common.util.UriUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.R
import com.xibis.txdvenues.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoyaltyCardSelectionTest {
    @get:Rule
    val api = ApiStandIn()

    private fun screen(signUpAutomatically: Boolean, email: String = "ann@example.com"): LoyaltyCardSelectionActivity {
        // The values are written with commit, which is synchronous, so they are stored before the
        // activity reads them during setup. They are an empty card image URL, the automatic
        // sign-up flag, an email and user id 7.
        Preferences.getApplicationSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("AddLoyaltyCardImageUrl", "")
            .putBoolean("loyaltySignUpAutomaticallyKey", signUpAutomatically).putString("emailAddress", email).putLong("userId", 7).commit()
        return Robolectric.buildActivity(LoyaltyCardSelectionActivity::class.java).setup().get()
    }

    /** Chooses No or Yes and taps continue. */
    private fun LoyaltyCardSelectionActivity.choose(yes: Boolean) {
        // The radio choice is clicked before continue. Continue alone, with no choice made, goes
        // to verification instead, as continueUntouchedOpensVerification shows.
        findViewById<View>(if (yes) R.id.radioButtonYes else R.id.radioButtonNo).performClick()
        findViewById<View>(R.id.loyalty_card_continue).performClick()
    }

    private fun alertAfterAnswer(): AlertDialog {
        ApiStandIn.await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title.isNotEmpty() } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun anEmptyStyleImageUrlShowsTheDefaultCardIcon() {
        val image = screen(signUpAutomatically = true).findViewById<SimpleDraweeView>(R.id.loyalty_card_image)
        // The controller's text is searched for the default icon's resource URI followed by a
        // comma. That way a longer URI with the same prefix cannot match.
        assertTrue(image.controller.toString().contains("uri=${UriUtil.getUriForResourceId(R.drawable.ic_loyalty_card)},"))
    }

    @Test
    fun noWithAutomaticSignUpEnrolsAndClosesWithSuccessOnceTheAlertIsTapped() {
        val activity = screen(signUpAutomatically = true)
        activity.choose(yes = false)
        val alert = alertAfterAnswer()
        assertEquals("Success", shadowOf(alert).title)
        // The screen stays open while the alert shows. Only the alert's positive button makes it
        // set its result and finish.
        assertFalse(activity.isFinishing)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the button click before the result code
        // and finishing state are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedEnrolmentShowsTheErrorAndClosesWithFailure() {
        // With an empty email the enrolment is refused. The alert then carries the error title,
        // and the screen closes with RESULT_CANCELED.
        val activity = screen(signUpAutomatically = true, email = "")
        activity.choose(yes = false)
        val alert = alertAfterAnswer()
        assertEquals(LoyaltyHelper.getEnrollLoyaltyErrorTitle(false), shadowOf(alert).title)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noWithoutAutomaticSignUpClosesAtOnce() {
        val activity = screen(signUpAutomatically = false)
        activity.choose(yes = false)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun continueUntouchedOpensVerification() {
        val activity = screen(signUpAutomatically = true)
        activity.findViewById<View>(R.id.loyalty_card_continue).performClick()
        assertEquals(LoyaltyCardVerificationActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun yesOpensVerificationWhoseSuccessClosesTheScreenWhileACancelKeepsIt() {
        val activity = screen(signUpAutomatically = true)
        activity.choose(yes = true)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoyaltyCardVerificationActivity::class.java.name, started.intent.component!!.className)

        // The verification screen is built from the very intent the selection screen started, so
        // it receives the same extras.
        val verification = Robolectric.buildActivity(LoyaltyCardVerificationActivity::class.java, started.intent).setup().get()
        val cardNumber = verification.findViewById<EditText>(R.id.loyalty_card_number)
        val verify = verification.findViewById<View>(R.id.loyalty_card_verify)
        // A four-digit number gets an error on the field and the screen stays open. The
        // sixteen-digit number is then accepted, and the screen finishes with RESULT_OK.
        cardNumber.setText("1111")
        verify.performClick()
        ApiStandIn.await { cardNumber.error != null }
        assertFalse(verification.isFinishing)
        cardNumber.setText("6000123412341234")
        verify.performClick()
        ApiStandIn.await { verification.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(verification).resultCode)

        // The two activities were built separately, so the verification result is delivered by
        // hand through receiveResult. A cancel leaves the selection screen open; an OK makes it
        // finish with RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
