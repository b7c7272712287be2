package com.xibis.txdvenues

import android.graphics.drawable.ColorDrawable
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alnomex.stylehelper.StyleHelperStyleKeys
import com.xibis.model.Accessor
import com.xibis.util.Util
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule
    val api = ApiStandIn()

    @Test
    fun launcherLoadsTheStyleAndListsTheVenuesAndTheTappedOneOpens() {
        val launcher = Robolectric.buildActivity(VenueListActivity::class.java).setup().get()
        val venueList = launcher.findViewById<ListView>(R.id.venue_list)
        ApiStandIn.await { venueList.adapter.count == 2 && StyleHelperStyleKeys.globalVenuePhrase == "Pub" }
        assertEquals(listOf("The Crown, London", "Harbour Kitchen, Bristol"), (0..1).map { venueList.adapter.getItem(it) })
        assertEquals(Util.findColor("FF1565C0"), (launcher.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)

        venueList.performItemClick(null, 1, 1)
        val opened = shadowOf(launcher).nextStartedActivity
        assertEquals(2L, Accessor.getCurrent().currentVenueId)
        val venue = Robolectric.buildActivity(VenueActivity::class.java, opened).setup().get()
        assertEquals("Harbour Kitchen", venue.title)
        assertEquals("Bristol", venue.findViewById<TextView>(R.id.venue_city).text)
    }
}
