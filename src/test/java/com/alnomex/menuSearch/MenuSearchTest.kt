package com.alnomex.menuSearch

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.choiceselection.view.ChoiceSelectionActivity
import com.alnomex.menulist.container.view.MenuListContainerActivity
import com.txd.api.callback.VenuesCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiResponse
import com.txd.data.BasketItem
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.BasketActivity
import com.xibis.txdvenues.R
import com.xibis.txdvenues.TXDApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuSearchTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * Set in openTheScreen and reassigned when a test recreates the screen, so rows() and type()
     * always act on the live activity.
     */
    private lateinit var screen: MenuListContainerActivity
    private lateinit var search: EditText

    @Before
    fun openTheScreen() {
        storeTheCrownsBar()
        screen = Robolectric.buildActivity(MenuListContainerActivity::class.java).setup().get()
        search = screen.findViewById(R.id.edittextsearch)
    }

    private fun rows(): List<String> {
        // Each row is read as "item (menu)", for example "Classic Burger (Food)".
        val list = screen.findViewById<RecyclerView>(R.id.rv_searchmenuitems)
        // A hidden list keeps its last rows on screen: only as many as the adapter holds are read.
        return (0 until minOf(list.childCount, list.adapter!!.itemCount)).map { list.getChildAt(it) }.map {
            "${it.findViewById<TextView>(R.id.txt_item_name).text} (${it.findViewById<TextView>(R.id.txt_menu_name).text})"
        }
    }

    private fun type(text: String) {
        search.setText(text)
        // Advancing the paused main looper by 1000 ms runs any task posted with a delay up to that
        // time. A search scheduled by the text change has therefore started before the test waits
        // on rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    /**
     * Both must hold: the empty view is visible and its title reads "No Results".
     */
    private fun noResultsShown() = screen.findViewById<View>(R.id.rl_emptyView).visibility == View.VISIBLE &&
            screen.findViewById<TextView>(R.id.title_emptyView).text == "No Results"

    @Test
    fun searchFindsByNameAndByKeywordShowsNoResultsAndClears() {
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Available Menus", toolbar.title)
        assertEquals("The Crown", toolbar.subtitle)

        // A single ACTION_UP on the field opens search mode, which hides the toolbar. Idle lets
        // the posted view changes run before the visibility check.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, toolbar.visibility)

        type("burger")
        // Results arrive asynchronously, so each expectation is awaited. "beer" finding only
        // "House Lager" shows that matching also uses keywords, not just names.
        ApiStandIn.await { rows() == listOf("Classic Burger (Food)") }
        type("beer")
        ApiStandIn.await { rows() == listOf("House Lager (Drinks)") }
        type("pizza")
        ApiStandIn.await { rows().isEmpty() && noResultsShown() }

        // Text is set without waiting, and closeView is clicked at once. After the later idle the
        // list holds no rows.
        search.setText("lemo")
        screen.findViewById<View>(R.id.closeView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(listOf<String>(), rows())
        type("burger")
        // closeSearching ends search mode entirely. The field is emptied, the result list leaves
        // the view tree (findViewById answers null) and the toolbar shows again.
        screen.findViewById<View>(R.id.closeSearching).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", search.text.toString())
        assertNull(screen.findViewById(R.id.rv_searchmenuitems))
        assertEquals(View.VISIBLE, toolbar.visibility)
    }

    @Test
    fun theSearchOpensAgainOnTheRecreatedScreenAndFindsItems() {
        // A separate controller is built so it can be recreated. The recreated activity is
        // assigned to screen and search, and search is opened again on it before typing.
        val controller = Robolectric.buildActivity(MenuListContainerActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.edittextsearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        screen = controller.recreate().get()
        search = screen.findViewById(R.id.edittextsearch)
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        type("burger")
        ApiStandIn.await { rows() == listOf("Classic Burger (Food)") }
    }

    @Test
    fun aSearchInASalesAreaWithoutMenusShowsNoResults() {
        // The current sales area is changed to 12 after the screen was built. The search still
        // shows the empty state even for "burger", which has a match in sales area 11.
        Accessor.getCurrent().preferences.salesAreaId = 12
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        type("burger")
        ApiStandIn.await { noResultsShown() }
    }

    @Test
    fun tappedResultsGoIntoTheBasketWhichListsThemWithTheirTotal() {
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Each word must leave exactly one row before it is tapped. "vegetarian" reaches the
        // Caesar Salad, so again a keyword rather than a name is matched.
        for (word in listOf("beer", "vegetarian")) {
            type(word)
            ApiStandIn.await { rows().size == 1 }
            screen.findViewById<RecyclerView>(R.id.rv_searchmenuitems).getChildAt(0).performClick()
        }
        screen.findViewById<View>(R.id.closeSearching).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val basketAction = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_basket).actionView!!
        // The badge counts the two tapped results. The basket total 12.20 is 5.20 for the lager
        // plus 7.00 for the salad.
        assertEquals("2", basketAction.findViewById<TextView>(R.id.basket_count).text)
        basketAction.performClick()
        // The basket screen is built from the intent the toolbar action started, so it reads the
        // same basket state.
        val basket = Robolectric.buildActivity(BasketActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val lines = basket.findViewById<RecyclerView>(R.id.basket_list)
        assertEquals(listOf("1 House Lager 5.20", "1 Caesar Salad 7.00"), (0 until lines.childCount).map { i ->
            listOf(R.id.basket_line_quantity, R.id.basket_line_name, R.id.basket_line_price)
                    .joinToString(" ") { lines.getChildAt(i).findViewById<TextView>(it).text }
        })
        assertEquals("Total 12.20", basket.findViewById<TextView>(R.id.basket_total).text)
    }

    @Test
    fun aResultWhoseProductHasChoicesOpensTheChoiceScreenInsteadOfTheBasket() {
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        type("burger")
        ApiStandIn.await { rows().size == 1 }
        screen.findViewById<RecyclerView>(R.id.rv_searchmenuitems).getChildAt(0).performClick()

        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ChoiceSelectionActivity::class.java.name, opened.component!!.className)
        // The tapped burger is handed on as the parent basket item with display record id "501/1".
        // The current basket stays empty, since nothing is added until choices are made.
        assertEquals("501/1", opened.getParcelableExtra<BasketItem>("INTENTKEY_PARENT_BASKETITEM")!!.displayRecordUId)
        assertEquals(0, Accessor.getCurrent().currentBasket.items.size)
    }
}

/** Downloads the stand-in's venue 1 with its sales areas and makes its Bar (11) the current sales area. */
fun storeTheCrownsBar() {
    // Set only after super.onRequestResult returns, so the wait ends once the base callback has
    // handled the response. Only then are the venue and sales area switched.
    var stored = false
    (RuntimeEnvironment.getApplication() as TXDApplication).iOrderClient.getVenues(1, object : VenuesCallback() {
        override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject?) {
            super.onRequestResult(client, response, result)
            stored = true
        }
    })
    ApiStandIn.await { stored }
    // The venue must already be stored by the call above before it can be made current.
    Accessor.getCurrent().setCurrentVenue(1)
    Accessor.getCurrent().preferences.salesAreaId = 11
}
