/*
 * Exercises the delivery-to-location information form. open() builds
 * DeliveryAdditionalInfoActivity with boolean extras. The form loads its field config, either
 * through the ApiStandIn rule or from a response saved with saveReposneToApiHistoryInDb, into a
 * RecyclerView inside fields_container. The helpers then reach each row's edit text, error text
 * and button by position. Continue validates the fields and stores their values as the additional
 * info JSON in preferences, then finishes the screen or opens the menus. Tests read those
 * preferences and the started activities, and reopen the screen to check which values come back.
 */
package com.alnomex.deliverytolocation

import android.content.Intent
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.deliverytolocation.additionalinformation.mvp.presenter.DeliveryAdditionalInfoPresenterImpl.FORCE_GET_ADDITIONAL_CALL_KEY
import com.alnomex.deliverytolocation.additionalinformation.mvp.presenter.DeliveryAdditionalInfoPresenterImpl.REDIRECT_TO_MENU_KEY
import com.alnomex.deliverytolocation.additionalinformation.mvp.view.DeliveryAdditionalInfoActivity
import com.alnomex.menulist.container.view.MenuListContainerActivity
import com.txd.api.callback.GetAdditionalInformationDeliveryToLocationCallback
import com.txd.api.callback.VenuesCallback
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.R
import com.xibis.txdvenues.TXDApplication
import com.xibis.txdvenues.VenueActivity
import com.xibis.txdvenues.prefs.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class DeliveryAdditionalInfoTest {
    @get:Rule
    val api = ApiStandIn()

    private val app = RuntimeEnvironment.getApplication() as TXDApplication
    /**
     * A getter, so each use reads the current Accessor's preferences rather than a value cached at
     * construction.
     */
    private val prefs get() = Accessor.getCurrent().preferences
    /**
     * Set by open(), so every row helper requires open() to have run first.
     */
    private lateinit var screen: DeliveryAdditionalInfoActivity

    /**
     * Every extra is put on the intent as a boolean.
     */
    private fun open(vararg extras: Pair<String, Boolean>) {
        val intent = Intent(app, DeliveryAdditionalInfoActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        screen = Robolectric.buildActivity(DeliveryAdditionalInfoActivity::class.java, intent).setup().get()
    }

    /**
     * Null until the config has loaded and the list has been added to the container. awaitFields
     * relies on that.
     */
    private fun fields() = screen.findViewById<FrameLayout>(R.id.fields_container).getChildAt(0) as RecyclerView?
    private fun row(i: Int) = fields()!!.getChildAt(i)
    private fun edit(i: Int) = row(i).findViewById<EditText>(R.id.custom_field_edit)
    /**
     * Returns "" for a hidden error, so a whole form's errors can be compared as one list.
     */
    private fun error(i: Int) = row(i).findViewById<TextView>(R.id.custom_field_error).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    /**
     * Runs the work posted to the main looper, such as that started by a click, before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Three field rows plus the button row of the default config.
     */
    private fun awaitFields() = ApiStandIn.await { fields()?.childCount == 4 }
    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Tapping the stand field opens a list dialog, and clickOnItem picks an entry. Index 1 gives
     * "North Stand" and index 2 gives "South Stand".
     */
    private fun pickStand(index: Int) {
        edit(1).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    private fun pressContinue() {
        row(3).findViewById<Button>(R.id.custom_field_button).performClick()
        idle()
    }

    @Test
    fun theConfigIsShownAndContinueSavesOnlyValidValuesThenOpensTheMenus() {
        // With REDIRECT_TO_MENU_KEY set, a valid continue opens the menus instead of only closing
        // the screen.
        open(REDIRECT_TO_MENU_KEY to true)
        awaitFields()
        assertEquals(listOf("Seat number *", "Stand *", "Notes"), (0..2).map { row(it).findViewById<TextView>(R.id.custom_field_label).text.toString() })
        assertEquals("Choose a stand", edit(1).hint)

        pressContinue()
        // Only the two required fields report errors. Nothing is stored and no screen starts, so
        // invalid input is never saved.
        assertEquals(listOf("Please enter your seat number.", "Please select your stand.", ""), (0..2).map { error(it) })
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals("[]", prefs.additionalInfoJson.toString())

        edit(0).setText("12A")
        pickStand(1)
        pressContinue()
        assertEquals(MenuListContainerActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Values are stored in config order, including the empty optional notes.
        assertEquals("""[{"name":"seat","value":"12A"},{"name":"stand","value":"North Stand"},{"name":"notes","value":""}]""",
                prefs.additionalInfoJson.toString())
    }

    @Test
    fun storedValuesAreCheckedOnEntryAndContinueKeepsTheNewOnesForTheNextVisit() {
        // The stored seat "12345" has five characters, one over the maximum of 4. It is flagged as
        // soon as the form opens, while the still-empty stand shows no error.
        prefs.setAdditionalInfo("""[{"name":"seat","value":"12345"}]""")
        open()
        awaitFields()
        assertEquals("12345", edit(0).text.toString())
        assertEquals(listOf("Seat number has a maximum length of 4 characters.", ""), (0..1).map { error(it) })

        edit(0).setText("7")
        pickStand(2)
        pressContinue()
        // Without the redirect extra, a valid continue only finishes the screen.
        assertTrue(screen.isFinishing)

        open()
        awaitFields()
        // Reopening refills the fields from the values the last continue stored.
        assertEquals(listOf("7", "South Stand", ""), (0..2).map { edit(it).text.toString() })
    }

    @Test
    fun reopeningPutsBackATickedCheckboxAndAMaskedUserFieldTypeField() {
        // A password field with a userFieldType and a checkbox give three rows, counting the
        // button row.
        GetAdditionalInformationDeliveryToLocationCallback.saveReposneToApiHistoryInDb(JSONObject("""{"locationInformation": [
            {"type": "password", "name": "code", "label": "Gate code", "userFieldType": "gateCode"}, {"type": "checkbox", "name": "ramp", "label": "Ramp"}]}"""))
        for (visit in 1..2) {
            // Opens the form twice on the saved config. Only the first visit enters values and
            // presses continue; the second checks what is restored.
            open(FORCE_GET_ADDITIONAL_CALL_KEY to false)
            ApiStandIn.await { fields()?.childCount == 3 }
            if (visit == 1) {
                edit(0).setText("1234")
                row(1).findViewById<CheckBox>(R.id.custom_field_checkbox).performClick()
                row(2).findViewById<Button>(R.id.custom_field_button).performClick()
            }
        }
        assertEquals("1234", edit(0).text.toString())
        // The restored password value stays masked.
        assertTrue(edit(0).transformationMethod is PasswordTransformationMethod)
        assertTrue(row(1).findViewById<CheckBox>(R.id.custom_field_checkbox).isChecked)
    }

    @Test
    fun anEmptyConfigOffersTheWayBackToTheVenueAndClosingPutsBackTheValues() {
        var venues = false
        // Loads the venue list and waits for its callback, so that setCurrentVenue(1) finds the
        // venue whose name appears on the return button.
        app.iOrderClient.getVenues(null, object : VenuesCallback() {
            override fun onRequestResult(client: com.txd.api.iOrderClient<*>?, response: com.txd.api.response.ApiResponse?, result: JSONObject?) {
                super.onRequestResult(client, response, result)
                venues = true
            }
        })
        ApiStandIn.await { venues }
        Accessor.getCurrent().setCurrentVenue(1)
        GetAdditionalInformationDeliveryToLocationCallback.saveReposneToApiHistoryInDb(JSONObject("""{"locationInformation": []}"""))
        // The stored seat value lets the test check that it is cleared while the empty form is
        // shown and restored on leaving.
        prefs.setAdditionalInfo("""[{"name":"seat","value":"7"}]""")

        open(FORCE_GET_ADDITIONAL_CALL_KEY to false)
        assertEquals("Unable to load order information", text(R.id.empty_title))
        assertEquals("Unfortunately the order information cannot be displayed at this time.", text(R.id.empty_message))
        assertEquals("Return to The Crown", text(R.id.empty_button))
        // In the empty state the toolbar has no navigation icon, leaving the empty-state button
        // and back as the ways out.
        assertNull(screen.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        assertEquals("[]", prefs.additionalInfoJson.toString())

        // Back starts VenueActivity and puts the earlier seat value back into preferences.
        screen.onBackPressed()
        assertEquals(VenueActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("""[{"name":"seat","value":"7"}]""", prefs.additionalInfoJson.toString())
    }

    @Test
    fun anApiFailureShowsItsErrorAndClosingPutsBackTheStoredConfig() {
        // Saves the additionalInformation config from the stub data file as an earlier response.
        val config = JSONObject(String(java.io.File("stubs/data.json").readBytes())).getJSONObject("additionalInformation")
        GetAdditionalInformationDeliveryToLocationCallback.saveReposneToApiHistoryInDb(config)
        // commit() writes the base URL at once, so the request made by open() goes to the unknown
        // "offline/" path and fails.
        Preferences.getApplicationSharedPreferences(app).edit().putString("apiBaseUrl", api.stub.baseUrl + "offline/").commit()

        open()
        // Waits for the failure to show the empty view.
        ApiStandIn.await { screen.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals("Unknown call /offline/additionalinformation", text(R.id.empty_title))
        assertEquals("Please check and try again.", text(R.id.empty_message))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.empty_button).visibility)
        // While the error is shown, the stored config yields no fields with exposed UI.
        assertEquals(0, DeliveryToLocationHelper.getD2LIValuesWithExposedUIInDatabse("locationInformation").length())

        // The toolbar's first ImageButton child is its navigation button. Clicking it finishes the
        // screen and brings the three stored fields back.
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(3, DeliveryToLocationHelper.getD2LIValuesWithExposedUIInDatabse("locationInformation").length())
    }
}
