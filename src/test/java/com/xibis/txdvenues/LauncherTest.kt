/*
 * Drives the launcher and the screens it opens against ApiStub answers. A tapped venue becomes
 * current and opens VenueActivity with its service modes, a tapped service mode sets the ordering
 * mode and opens sales-area selection, and the toolbar menu opens settings. The location choices
 * "nearby" and "nearest" put the nearer venue first. Each next screen is built from the Intent
 * that the previous one started, read from shadowOf(...).nextStartedActivity, and ApiStandIn.await
 * is used wherever content comes from the API.
 */
package com.xibis.txdvenues

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.alnomex.salesArea.mvp.view.SalesAreaSelectionActivity
import com.alnomex.settingsscreen.mvp.view.SettingsActivity
import com.alnomex.stylehelper.StyleHelperStyleKeys
import com.txd.data.Basket
import com.txd.data.DaoAppSetting
import com.xibis.model.Accessor
import com.xibis.util.Util
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule
    val api = ApiStandIn()

    @Test
    fun launcherLoadsTheStyleAndListsTheVenuesAndTheTappedOneOpens() {
        val launcher = Robolectric.buildActivity(VenueListActivity::class.java).setup().get()
        val venueList = launcher.findViewById<ListView>(R.id.venue_list)
        // The venue rows and the style phrase are awaited together because the colour and text
        // assertions below need both.
        ApiStandIn.await { venueList.adapter.count == 2 && StyleHelperStyleKeys.globalVenuePhrase == "Pub" }
        // The adapter's items are strings of the form "name, city", so they compare directly with
        // these literals.
        assertEquals(listOf("The Crown, London", "Harbour Kitchen, Bristol"), (0..1).map { venueList.adapter.getItem(it) })
        // The toolbar background must be a ColorDrawable, or this cast throws. Its colour is
        // compared with what Util.findColor makes of the string "FF1565C0".
        assertEquals(Util.findColor("FF1565C0"), (launcher.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)

        // Position 1 is the second row, "Harbour Kitchen, Bristol". The next assertion expects
        // currentVenueId to be 2, so the click stores that venue's id, not the row position.
        venueList.performItemClick(null, 1, 1)
        val opened = shadowOf(launcher).nextStartedActivity
        assertEquals(2L, Accessor.getCurrent().currentVenueId)
        // Passing the started Intent lets VenueActivity read whatever the launcher put into it.
        val venue = Robolectric.buildActivity(VenueActivity::class.java, opened).setup().get()
        assertEquals("Harbour Kitchen", venue.title)
        assertEquals("Bristol", venue.findViewById<TextView>(R.id.venue_city).text)
        // Harbour Kitchen lists only these two modes, while The Crown in the next test lists four,
        // so the list follows the chosen venue.
        assertEquals(listOf("Order & Pay", "Click & Collect"), serviceModes(venue))
    }

    @Test
    fun theVenueListsItsServiceModesAndTheTappedOneListsItsSalesAreas() {
        val launcher = Robolectric.buildActivity(VenueListActivity::class.java).setup().get()
        val venueList = launcher.findViewById<ListView>(R.id.venue_list)
        ApiStandIn.await { venueList.adapter.count == 2 }
        // Position 0 is The Crown, the first row in the order shown by the first test.
        venueList.performItemClick(null, 0, 0)
        val venue = Robolectric.buildActivity(VenueActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertEquals(listOf("Order & Pay", "Click & Collect", "Delivery to Location", "Pay My Bill"), serviceModes(venue))

        // Position 2 is "Delivery to Location". The click must set orderingMode before the
        // sales-area screen is built from the Intent it started.
        venue.findViewById<ListView>(R.id.service_mode_list).performItemClick(null, 2, 2)
        assertEquals(Basket.EOrderingMode.DELIVERY_TO_LOCATION, Accessor.getCurrent().orderingMode)
        val salesAreas = Robolectric.buildActivity(SalesAreaSelectionActivity::class.java, shadowOf(venue).nextStartedActivity).setup().get()
        // The list is not looked up by id but taken as the first child of the content view. Any
        // other root view makes this cast throw.
        val salesAreaList = salesAreas.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertEquals(listOf("Bar"), (0 until salesAreaList.adapter.count).map { salesAreaList.adapter.getItem(it) })
    }

    private fun serviceModes(venue: VenueActivity): List<Any> =
        venue.findViewById<ListView>(R.id.service_mode_list).adapter.let { adapter -> (0 until adapter.count).map { adapter.getItem(it) } }

    @Test
    fun theMenuNamesTheLoyaltyCardAndOpensSettings() {
        val launcher = Robolectric.buildActivity(VenueListActivity::class.java).setup().get()
        // The loyalty phrase is awaited because it supplies the second menu item's title.
        ApiStandIn.await { StyleHelperStyleKeys.loyaltyCardPhrase == "Crown Card" }
        val menu = launcher.findViewById<Toolbar>(R.id.toolbar).menu as MenuBuilder
        assertEquals(listOf("Settings", "Crown Card"), (0..1).map { menu.getItem(it).title.toString() })
        // performItemAction with flags 0 runs item 0, "Settings", the same way a tap on it would.
        menu.performItemAction(menu.getItem(0), 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun nearbyListsTheNearerVenueFirstAndNearestOpensIt() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted and the location set before any launcher is built, so both
        // passes of the loop can read the location when they order the list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.45; longitude = -2.6 })
        for (choice in listOf("nearby", "nearest")) {
            // This rewrites the global settings row with the choice in its second field. Each pass
            // builds a new launcher, which then sees the new value.
            Accessor.getCurrent().daoSession.daoAppSettingDao.update(DaoAppSetting(DaoAppSetting.GLOBAL_SETTING_ID, choice, false))
            val launcher = Robolectric.buildActivity(VenueListActivity::class.java).setup().get()
            val venueList = launcher.findViewById<ListView>(R.id.venue_list)
            ApiStandIn.await { venueList.adapter.count == 2 }
            assertEquals("Harbour Kitchen, Bristol", venueList.adapter.getItem(0))
            // With "nearest" the launcher opens VenueActivity by itself, while with "nearby" it
            // starts nothing and nextStartedActivity is null.
            assertEquals(if (choice == "nearest") VenueActivity::class.java.name else null, shadowOf(launcher).nextStartedActivity?.component?.className)
        }
        // The "nearest" pass opened the nearer venue, Harbour Kitchen, so its id 2 is left as
        // current.
        assertEquals(2L, Accessor.getCurrent().currentVenueId)
    }
}
