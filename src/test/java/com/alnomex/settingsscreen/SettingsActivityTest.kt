/*
 * Drives the settings screen through several areas. These are the open-app-with radio list and its
 * stored choice, and the permission flow of the "nearest" option. The fingerprint section's
 * visibility and its switch are covered too, with Robolectric's fingerprint shadow standing in for
 * hardware. The style default "browseAll" is written before every test, so the list starts with
 * that choice selected. Saved values are read through stored, which reloads the global
 * DaoAppSetting row on each access, so they reflect what the screen wrote.
 */
package com.alnomex.settingsscreen

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.settingsscreen.mvp.view.SettingsActivity
import com.txd.data.DaoAppSetting
import com.txd.data.Venue
import com.xibis.model.Accessor
import com.xibis.txdvenues.R
import com.xibis.txdvenues.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Each access extracts the shadow of the FingerprintManager the application currently returns.
     */
    private val fingerprints get() = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
    private val stored get() = Accessor.getCurrent().daoSession.daoAppSettingDao.load(DaoAppSetting.GLOBAL_SETTING_ID)

    @Before
    fun style() {
        Preferences.getApplicationSharedPreferences(app).edit().putString("GlobalOpenAppWithDefaultSettingKey", "browseAll").commit()
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup()

    /**
     * The list's attached children in position order, so an index here is a row position.
     */
    private fun rows(activity: SettingsActivity) = activity.findViewById<RecyclerView>(R.id.settingsList).let { list -> List(list.childCount) { list.getChildAt(it) } }

    /**
     * Index of the first row whose radio is selected, or -1 if none is.
     */
    private fun selected(activity: SettingsActivity) = rows(activity).indexOfFirst { it.findViewById<View>(R.id.settingRadioButton).isSelected }

    /** A finger's tap on the row's radio button. */
    private fun tapRadio(row: View) {
        val radio = row.findViewById<View>(R.id.settingRadioButton)
        // The touch targets the radio's centre in window coordinates and is dispatched from the
        // root view. It therefore goes through the same hit-testing as a finger, rather than
        // calling performClick on the radio.
        val xy = IntArray(2).also { radio.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            row.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + radio.width / 2f, xy[1] + radio.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun styleDefaultIsSelectedUntilATappedChoiceIsSavedAndShownOnReopening() {
        val activity = open().get()
        // "browseAll" is row 1. Tapping row 2 stores "favourites", and a freshly opened screen
        // selects row 2 again.
        assertEquals(1, selected(activity))

        tapRadio(rows(activity)[2])
        assertEquals(2, selected(activity))
        assertEquals("favourites", stored.openAppWith)
        assertEquals(2, selected(open().get()))
    }

    @Test
    fun nearestIsGreyedWithoutLocationPermissionAndTappingItAsksThenSelectsIt() {
        val activity = open().get()
        val nearest = rows(activity)[3]
        // Without location permission the nearest row's radio is disabled and the row is drawn at
        // half alpha. Tapping it still requests fine location.
        assertFalse(nearest.findViewById<View>(R.id.settingRadioButton).isEnabled)
        assertEquals(0.5f, nearest.alpha)

        tapRadio(nearest)
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Both location permissions are granted on the shadow application. The result callback is
        // then called by hand with two PERMISSION_GRANTED entries, and the row becomes enabled,
        // selected and stored as "nearest".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, selected(activity))
        assertTrue(rows(activity)[3].findViewById<View>(R.id.settingRadioButton).isEnabled)
        assertEquals("nearest", stored.openAppWith)
    }

    @Test
    fun fingerprintSectionShowsOnlyForAnOrderingVenueAndAnEnrolledFingerprint() {
        val controller = open()
        fun shown(): Boolean {
            // Visibility is read after a pause and resume. Changes made to the venue or the
            // fingerprints since the screen opened are then taken into account.
            controller.pause().resume()
            return controller.get().findViewById<View>(R.id.fingerPrintLayout).visibility == View.VISIBLE
        }
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        // Detected hardware with one enrolled fingerprint is not enough on its own. With no
        // current venue, or venue 2 (built with false and 0), the section stays hidden. Venue 1
        // shows it, and removing the fingerprints hides it again.
        assertFalse(shown())

        Accessor.getCurrent().daoSession.venueDao.insertInTx(Venue(1L, "Bar", "Leeds", "GBP", "en_GB", true, 1),
                Venue(2L, "Cafe", "Leeds", "GBP", "en_GB", false, 0))
        Accessor.getCurrent().setCurrentVenue(2L)
        assertFalse(shown())

        Accessor.getCurrent().setCurrentVenue(1L)
        assertTrue(shown())

        fingerprints.setDefaultFingerprints(0)
        assertFalse(shown())
    }

    @Test
    fun fingerprintSwitchIsSavedOnlyAfterAuthenticationAndFlipsBackOtherwise() {
        Accessor.getCurrent().daoSession.venueDao.insert(Venue(1L, "Bar", "Leeds", "GBP", "en_GB", true, 1))
        Accessor.getCurrent().setCurrentVenue(1L)
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        val switch = open().get().findViewById<CompoundButton>(R.id.fingerPrintSwitch)

        // The click only starts authentication, so nothing is stored yet. A failure turns the
        // switch back off, stores nothing and leaves no dialog showing; a success keeps it on and
        // stores true.
        switch.performClick()
        assertFalse(stored.fingerPrintSetting)
        fingerprints.authenticationFails()
        assertFalse(switch.isChecked)
        assertFalse(stored.fingerPrintSetting)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        switch.performClick()
        fingerprints.authenticationSucceeds()
        assertTrue(switch.isChecked)
        assertTrue(stored.fingerPrintSetting)
    }
}
