/*
 * Tests PreviousOrdersHelper on a stored venue and placed order that reach it through a marshalled
 * Bundle, as the order screen gets them. It checks the date, payment text, split-payment URL and
 * price summary rows, and when a reorder is allowed. It also checks how ordered lines are copied
 * into a new basket. All rows go through the Accessor's DAO session, and orderFromBundle inserts
 * the order before bundling, so order.id exists for its taxes and lines. The reorder tests read
 * the copies back from the DAO by the new basket's id.
 */
package com.alnomex.previousorders

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.view.View
import com.alnomex.basket.fragments.BasketSummaryContainer.rowadapter.BasketPriceSummaryRowItem
import com.alnomex.choiceselection.helper.ChoiceHelper
import com.alnomex.choiceselection.openTheBurgersChoices
import com.alnomex.previousorders.PreviousOrdersHelper.Companion.INTENTKEY_ORDER_BASKET
import com.alnomex.previousorders.PreviousOrdersHelper.Companion.INTENTKEY_ORDER_VALID
import com.alnomex.previousorders.PreviousOrdersHelper.Companion.INTENTKEY_ORDER_VENUE
import com.txd.data.Basket
import com.txd.data.BasketItem
import com.txd.data.BasketItemDao
import com.txd.data.Course
import com.txd.data.Tax
import com.txd.data.Venue
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.R
import com.xibis.txdvenues.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class PreviousOrdersHelperTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * A getter, so every use reads the Accessor's current session.
     */
    private val session get() = Accessor.getCurrent().daoSession

    /**
     * Inserts a line with course 3 and quantity 1. A null basketId with a parentId makes it a
     * child of that parent line rather than a line of any basket.
     */
    private fun line(basketId: Long?, parentId: Long? = null, promotionId: Long = 0, addition: Boolean = false) =
            BasketItem().apply {
                this.basketId = basketId; this.parentId = parentId; this.promotionId = promotionId
                isBasketAddition = addition; courseId = 3L; quantity = 1
            }.also { session.basketItemDao.insert(it) }

    /** Stores a venue and its placed order, and hands both through a marshalled Bundle as the order screen gets them. */
    private fun orderFromBundle(addLines: (orderId: Long) -> Unit = {}): PreviousOrdersHelper.BasketInfo {
        val venue = Venue(1L, "Crown & Anchor", "York", "GBP", "en-GB", true, 1)
        session.venueDao.insert(venue)
        val order = Basket(null, 7L, Basket.EOrderingMode.ORDER_AND_PAY.id, null,
                GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).time, 10.0, 12.0, 2.0, "Charge To Room", "214")
        session.basketDao.insert(order)
        // The taxes need order.id, which the insert just assigned.
        session.taxDao.insertInTx(Tax(null, order.id, 1.5, "VAT"), Tax(null, order.id, 0.5, "City tax"))
        addLines(order.id)
        val bundle = Bundle().apply {
            putParcelable(INTENTKEY_ORDER_BASKET, order)
            putParcelable(INTENTKEY_ORDER_VENUE, venue)
            putBoolean(INTENTKEY_ORDER_VALID, true)
        }
        // Passing the Bundle through a Parcel forces marshalling, so the helper gets rebuilt
        // copies rather than the inserted objects. readBundle is given Basket's class loader so
        // the parcelables can be rebuilt.
        val parcel = Parcel.obtain()
        parcel.writeBundle(bundle)
        parcel.setDataPosition(0)
        return PreviousOrdersHelper.getUserOrderAndVenueOrderFromBundle(parcel.readBundle(Basket::class.java.classLoader))
    }

    @Test
    fun orderDetailsComeFromTheBundledOrderAndVenue() {
        val info = orderFromBundle()
        val order = info.userOrder!!
        assertTrue(info.isValidBasket)
        assertEquals("5 Mar 2024 14:07", PreviousOrdersHelper.getOrderDate(order))
        // The amount is built from the order total with its currency symbol, and the venue name
        // and currency code come from the bundled venue.
        assertEquals("https://www.paypal.com/split?amount=%C2%A312.00&venue=Crown%20%26%20Anchor&currency=GBP&note=",
                PreviousOrdersHelper.getSplitPayPalUrl(order, info.venue, Robolectric.buildActivity(Activity::class.java).setup().get()))
        // Without a venue, the venue and currency fields are empty. The amount then only has to
        // end in 12.00.
        assertTrue("an order without its venue", PreviousOrdersHelper.getSplitPayPalUrl(order, null, Robolectric.buildActivity(Activity::class.java).setup().get())
                .matches(Regex("https://www.paypal.com/split\\?amount=.+12\\.00&venue=&currency=&note=")))
        // Rows come in this order: subtotal, each tax under its own name, tip, then total. Only
        // the total row carries the flag true.
        assertEquals(listOf(BasketPriceSummaryRowItem("Subtotal", "£8.00", false), BasketPriceSummaryRowItem("VAT", "£1.50", false),
                BasketPriceSummaryRowItem("City tax", "£0.50", false), BasketPriceSummaryRowItem("Tip", "£2.00", false),
                BasketPriceSummaryRowItem("Total Cost", "£12.00", true)), PreviousOrdersHelper.getOrderSummaryPrice(info))

        fun payment() = listOf(PreviousOrdersHelper.getPaymentLabel(order), PreviousOrdersHelper.getPaymentMethod(order))
        // A room charge shows "Charged To" with room number 214. With the room phrase set to
        // "Cabin", an empty room number and "Charge To Cabin", the phrase itself is shown. Any
        // other method shows "Paid By" and the method.
        assertEquals(listOf("Charged To", "214"), payment())
        Preferences.getApplicationSharedPreferences(Accessor.getCurrent().context).edit().putString("globalRoomPhraseKey", "Cabin").commit()
        order.paymentMethod = "Charge To Cabin"
        order.chargeToRoomNumber = ""
        assertEquals(listOf("Charged To", "Cabin"), payment())
        order.paymentMethod = "Visa"
        assertEquals(listOf("Paid By", "Visa"), payment())
    }

    @Test
    fun canReorderOnlyWhereTheStoredVenueCanOrderNow() {
        val info = orderFromBundle()
        fun canReorder() = PreviousOrdersHelper.canReorder(info.venue!!, info.userOrder!!)
        assertTrue(canReorder())
        // The bundled copy is unchanged, yet clearing canOrder in the DAO, or deleting the venue,
        // makes canReorder false.
        session.venueDao.load(1L).apply { canOrder = false }.also { session.venueDao.update(it) }
        assertFalse(canReorder())
        session.venueDao.deleteByKey(1L)
        assertFalse(canReorder())
    }

    @Test
    fun reorderCopiesTheOrderedLinesIntoTheNewBasketAndSwitchesVenue() {
        // Every line points at course 3, so the copy's courseSortOrder of 2 shows the course was
        // looked up.
        session.courseDao.insert(Course(3L, 2))
        lateinit var ordered: BasketItem
        lateinit var choice: BasketItem
        // Six rows are inserted: an ordinary line with a choice child, a promotion line, an
        // addition, and a second ordinary line with an addition as its child. Only one of them is
        // copied into the new basket.
        val info = orderFromBundle { orderId ->
            ordered = line(orderId)
            choice = line(null, ordered.id)
            line(orderId, promotionId = 5L)
            line(orderId, addition = true)
            line(null, line(orderId).id, addition = true)
        }
        val order = info.userOrder!!
        val reorderBasket = Accessor.getCurrent().basketManager.getBasket(session, order.salesAreaId, Basket.EOrderingMode.ORDER_AND_PAY)

        // The order came out of a Parcel, so the session is set on its items before reorderItems
        // reads them.
        PreviousOrdersHelper.setDaoSessionToBasketItems(order)
        PreviousOrdersHelper.reorderItems(info.venue, order, reorderBasket)

        val copy = session.basketItemDao.queryBuilder().where(BasketItemDao.Properties.BasketId.eq(reorderBasket.id)).unique()
        assertNotEquals(ordered.id, copy.id)
        assertEquals(2, copy.courseSortOrder)
        assertEquals(1, copy.children.size)
        assertNotEquals(choice.id, copy.children[0].id)
        // The six inserted rows plus the copied line and its copied choice make 8. The copies are
        // new rows with new ids.
        assertEquals(8L, session.basketItemDao.count())
        // After reordering, venue 1 and the order's sales area 7 are current.
        assertEquals(1L, Accessor.getCurrent().currentVenueId)
        assertEquals(7L, Accessor.getCurrent().currentSalesAreaId)
    }

    @Test
    fun aLineMadeOnTheChoiceScreenIsReorderedWithItsChoicesNamed() {
        openTheBurgersChoices().findViewById<View>(R.id.add_to_basket).performClick()
        val reorderBasket = Accessor.getCurrent().basketManager.getBasket(session, 12, Basket.EOrderingMode.ORDER_AND_PAY)

        // The current basket is reordered directly, with no venue and no Bundle round trip.
        PreviousOrdersHelper.reorderItems(null, Accessor.getCurrent().currentBasket, reorderBasket)

        val copy = session.basketItemDao.queryBuilder().where(BasketItemDao.Properties.BasketId.eq(reorderBasket.id)).unique()
        // The copy keeps the choices made on the choice screen, named in order inside brackets.
        assertEquals("(Fries, Cheese)", ChoiceHelper.getNestedChoiceDescription(copy))
    }
}
