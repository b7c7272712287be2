package com.alnomex.deeplink

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.alnomex.base.bottomsimplefragment.BottomSheetButtonFragment
import com.alnomex.deeplink.customdeeplink.CustomDeepLink
import com.alnomex.deeplink.customdeeplink.CustomDeepLinkType
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink
import com.alnomex.deliverytolocation.additionalinformation.mvp.view.DeliveryAdditionalInfoActivity
import com.alnomex.menuSearch.storeTheCrownsBar
import com.alnomex.menulist.container.view.MenuListContainerActivity
import com.alnomex.salesArea.mvp.view.SalesAreaSelectionActivity
import com.alnomex.stylehelper.StyleHelperStyleKeys
import com.txd.data.AztecPortion
import com.txd.data.Basket
import com.txd.data.BasketItem
import com.txd.data.DisplayRecord
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.PayMyBillActivity
import com.xibis.txdvenues.R
import com.xibis.txdvenues.VenueActivity
import com.xibis.txdvenues.VenueListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CustomDeepLinkTest {
    @get:Rule
    val api = ApiStandIn()

    /** Opens the link in the launcher, as Android would, and starts the screen it leads to. */
    private fun <T : BaseActivity> open(link: String, screen: Class<T>): T {
        // setup() takes the launcher through create, start and resume with the link as its intent.
        val launcher = Robolectric.buildActivity(VenueListActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // peekNextStartedActivity does not consume the entry, so the wait leaves it for
        // nextStartedActivity on the next line. The wait also requires the global venue phrase to
        // be "Pub".
        ApiStandIn.await { StyleHelperStyleKeys.globalVenuePhrase == "Pub" && shadowOf(launcher).peekNextStartedActivity() != null }
        val started = shadowOf(launcher).nextStartedActivity
        // Checking the class before building makes a wrong destination fail with a clear message
        // rather than a cast error.
        assertEquals(screen.name, started.component!!.className)
        return Robolectric.buildActivity(screen, started).setup().get()
    }

    /**
     * The nullable cast returns null when no prompt was shown, which the tests check with
     * assertNull.
     */
    private fun prompt(screen: BaseActivity) = screen.supportFragmentManager.findFragmentByTag("deeplinkDialog") as BottomSheetButtonFragment?

    private fun BottomSheetButtonFragment.text(id: Int) = dialog!!.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /**
     * Clicks the view inside the shown dialog, so the fragment's own click handling runs.
     */
    private fun BottomSheetButtonFragment.click(id: Int) = dialog!!.findViewById<View>(id).performClick()

    /**
     * The first child of the content frame is the root view the activity set as its content.
     */
    private fun content(screen: BaseActivity) = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * Consumes the next recorded start and returns null when nothing was started, so
     * assertNull(next(...)) proves that no screen was opened.
     */
    private fun next(screen: BaseActivity) = shadowOf(screen).nextStartedActivity?.component?.className

    @Test
    fun aValidOrderLinkAsksToConfirmAndTheMainButtonSetsTheTableAndOpensTheMenus() {
        val venue = open("iorder://menu_order?venueId=1&salesAreaId=11&serviceId=1&tableId=5", VenueActivity::class.java)
        val prompt = prompt(venue)!!
        // The question is built from the table number, the venue and area names and the city taken
        // from the loaded venue data.
        assertEquals("Do you want to Order & Pay at Table 5 at The Crown (Bar), in London?", prompt.text(R.id.txt_title))
        assertEquals("We just want to make sure you have selected the correct pub, area and table.", prompt.text(R.id.txt_subtitle))
        assertEquals("Cancel", prompt.text(R.id.btnNegative))

        prompt.click(R.id.btnPositive)
        // The positive button puts the table's UUID on the current basket before it opens the menu
        // list.
        assertEquals("crown-bar-5", Accessor.getCurrent().currentBasket.tableUUId)
        assertEquals(MenuListContainerActivity::class.java.name, next(venue))
    }

    @Test
    fun anUnknownVenueLandsOnTheVenueListWithASingleCancel() {
        // Venue 99 is not in the data, so the launcher opens its own list screen again and shows
        // the prompt there.
        val list = open("iorder://menu_order?venueId=99&serviceId=1", VenueListActivity::class.java)
        val prompt = prompt(list)!!
        assertEquals("The pub you have selected has not been recognised.", prompt.text(R.id.txt_title))
        // Cancel sits on the positive button. Both negative variants are hidden, so text() returns
        // null for them.
        assertEquals("Cancel", prompt.text(R.id.btnPositive))
        assertNull(prompt.text(R.id.btnNegative))
        assertNull(prompt.text(R.id.btnNegativeHorizontally))
    }

    @Test
    fun aSalesAreaThatCannotOrderOnlyOffersToCancel() {
        // Sales area 13 cannot take orders, so the prompt has only a cancel button.
        val venue = open("iorder://menu_order?venueId=1&salesAreaId=13&serviceId=1&tableId=5", VenueActivity::class.java)
        val prompt = prompt(venue)!!
        assertEquals("Order & Pay is currently unavailable at The Crown (Terrace), in London.", prompt.text(R.id.txt_title))
        assertEquals("Unfortunately, Order & Pay is currently unavailable at this area.", prompt.text(R.id.txt_subtitle))
        assertNull(prompt.text(R.id.btnNegative))

        prompt.click(R.id.btnPositive)
        // Idling the main looper lets the dismissal finish before the tag lookup, so the prompt is
        // really gone. No screen is started.
        shadowOf(venue.mainLooper).idle()
        assertNull(prompt(venue))
        assertNull(next(venue))
    }

    @Test
    fun aLinkWithoutSalesAreaForAVenueWithTwoOrderingAreasEndsInTheSalesAreaSelection() {
        // With no salesAreaId and two ordering areas in venue 1, confirming opens the area list
        // instead of the menus.
        val venue = open("iorder://menu_order?venueId=1&serviceId=1", VenueActivity::class.java)
        prompt(venue)!!.click(R.id.btnPositive)
        val opened = shadowOf(venue).nextStartedActivity
        assertEquals(SalesAreaSelectionActivity::class.java.name, opened.component!!.className)

        val selection = Robolectric.buildActivity(SalesAreaSelectionActivity::class.java, opened).setup().get()
        val list = content(selection) as ListView
        assertEquals("Garden", list.adapter.getItem(1))
        // Row 1, "Garden", is area 12. Tapping it makes 12 the current sales area and then opens
        // the menus.
        list.performItemClick(null, 1, 1)
        assertEquals(12L, Accessor.getCurrent().currentSalesAreaId)
        assertEquals(MenuListContainerActivity::class.java.name, next(selection))
    }

    @Test
    fun anUnknownTableOffersToGoOnAndSetTheTableLater() {
        val session = Accessor.getCurrent().daoSession
        // Saves table "crown-bar-7" on the order-and-pay basket of area 11. This shows that
        // continuing past the unknown table 99 clears the table rather than keeping the old one.
        session.basketDao.update(Accessor.getCurrent().basketManager.getBasket(session, 11, Basket.EOrderingMode.ORDER_AND_PAY).apply { tableUUId = "crown-bar-7" })
        val venue = open("iorder://menu_order?venueId=1&salesAreaId=11&serviceId=1&tableId=99", VenueActivity::class.java)
        val prompt = prompt(venue)!!
        assertEquals("It appears that the table you have selected has not been recognised at The Crown (Bar), in London.", prompt.text(R.id.txt_subtitle))
        assertEquals("Continue and set table later", prompt.text(R.id.btnPositive))

        prompt.click(R.id.btnPositive)
        assertNull(Accessor.getCurrent().currentBasket.tableUUId)
        assertEquals(MenuListContainerActivity::class.java.name, next(venue))
    }

    @Test
    fun aPayMyBillLinkOpensTheBillOfTheTable() {
        val session = Accessor.getCurrent().daoSession
        session.displayRecordDao.insert(DisplayRecord("701/1", "House Lager", null, "701", null, null, false))
        // One pint priced at 5.2. With the quantity of 2 added below, the bill total reads 10.40.
        session.aztecPortionDao.insert(AztecPortion(7011, "701", "Pint", "Pint", null, 5.2, null, null))
        val bill = Accessor.getCurrent().basketManager.getBasket(session, 11, Basket.EOrderingMode.PAY_MY_BILL)
        session.basketItemDao.insert(BasketItem().apply { basketId = bill.id; displayRecordUId = "701/1"; aztecPortionId = 7011; quantity = 2 })

        val venue = open("iorder://pay_my_bill?venueId=1&salesAreaId=11&serviceId=4&tableId=5", VenueActivity::class.java)
        prompt(venue)!!.click(R.id.btnPositive)
        session.clear() // as after a garbage collection: the table must be on the stored basket
        val screen = Robolectric.buildActivity(PayMyBillActivity::class.java, shadowOf(venue).nextStartedActivity).setup().get()
        // The bill text lists the venue name, the table, each line with its quantity, and the
        // total.
        assertEquals("The Crown\nTable 5\n2 x House Lager\nTotal 10.40", (content(screen) as TextView).text.toString())
    }

    @Test
    fun aPayMyBillLinkWithoutSalesAreaListsTheAreasThatCanPayAndTheTappedOneOpensTheBill() {
        // Service 4 is pay my bill. Without a sales area, only the areas that support it are
        // listed, here just "Bar" at index 0.
        val venue = open("iorder://pay_my_bill?venueId=1&serviceId=4", VenueActivity::class.java)
        prompt(venue)!!.click(R.id.btnPositive)
        val selection = Robolectric.buildActivity(SalesAreaSelectionActivity::class.java, shadowOf(venue).nextStartedActivity).setup().get()
        val list = content(selection) as ListView
        assertEquals(listOf("Bar"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 0, 0)
        assertEquals(PayMyBillActivity::class.java.name, next(selection))
    }

    @Test
    fun aLinkWithoutSalesAreaStoresTheOnlyAreaThatCanServeIt() {
        storeTheCrownsBar()
        val session = Accessor.getCurrent().daoSession
        session.aztecSalesAreaDao.update(session.aztecSalesAreaDao.load(12).apply { canOrder = false })
        // Calls setSalesAreaId directly, with no screen and no sales area in the link. With area
        // 12 unable to order, area 11 is the only ordering area left, and it is stored.
        CustomMenuOrderDeepLink().setSalesAreaId(CustomDeepLink(CustomDeepLinkType.MENU_ORDER, 1, null, 1, null))
        assertEquals("the one ordering area of two", 11L, Accessor.getCurrent().preferences.salesAreaId)

        // Moving join row 3 to area 12 makes 12 the single area the assertion expects for service
        // 4 (pay my bill).
        session.joinSalesAreaServiceModeDao.update(session.joinSalesAreaServiceModeDao.load(3).apply { salesAreaId = 12 })
        CustomMenuOrderDeepLink().setSalesAreaId(CustomDeepLink(CustomDeepLinkType.PAY_MY_BILL, 1, null, 4, null))
        assertEquals("the one area with pay my bill, after the first", 12L, Accessor.getCurrent().preferences.salesAreaId)
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun aDeliveryToLocationLinkShowsTheInformationFormWhoseButtonOpensTheMenus() {
        // Stored seat and stand values fill the required fields, so the form's button passes
        // validation and opens the menus.
        Accessor.getCurrent().preferences.setAdditionalInfo("""[{"name":"seat","value":"7"},{"name":"stand","value":"North Stand"}]""")
        val venue = open("iorder://delivery_to_location?venueId=1&salesAreaId=11&serviceId=3&tableId=5", VenueActivity::class.java)
        prompt(venue)!!.click(R.id.btnPositive)
        val opened = shadowOf(venue).nextStartedActivity
        assertEquals(DeliveryAdditionalInfoActivity::class.java.name, opened.component!!.className)
        val form = Robolectric.buildActivity(DeliveryAdditionalInfoActivity::class.java, opened).setup().get()
        val fields = { form.findViewById<ViewGroup>(R.id.fields_container).getChildAt(0) as ViewGroup? }
        // Waits for the three field rows plus the button row.
        ApiStandIn.await { fields()?.childCount == 4 }
        fields()!!.getChildAt(3).findViewById<Button>(R.id.custom_field_button).performClick()
        assertEquals(MenuListContainerActivity::class.java.name, next(form))
    }

    @Test
    fun aVenueLinkWithoutServiceOpensTheVenueWithoutPrompt() {
        // A venue link with no service opens the venue directly, titled with venue 2's name, and
        // shows no prompt.
        val venue = open("iorder://venue?venueId=2", VenueActivity::class.java)
        assertEquals("Harbour Kitchen", venue.title)
        assertNull(prompt(venue))
    }
}
