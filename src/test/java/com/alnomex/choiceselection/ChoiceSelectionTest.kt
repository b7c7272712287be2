/*
 * Drives ChoiceSelectionActivity under Robolectric, using the venue and menu that
 * storeTheCrownsBar sets up and the ApiStandIn rule. Each test opens the choices for the Classic
 * Burger, taps rows, and checks selection, prices, fading and what is saved in the current basket.
 * The helpers at the end of the file store the menu, wait until its request callback has run, and
 * then wait until the choice list has the expected number of rows. The last test calls
 * ChoiceHelper and getLinePrice directly on BasketItems built in code.
 */
package com.alnomex.choiceselection

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.choiceselection.adapter.ChoiceItem
import com.alnomex.choiceselection.helper.ChoiceHelper
import com.alnomex.choiceselection.view.ChoiceSelectionActivity
import com.alnomex.menuSearch.storeTheCrownsBar
import com.txd.api.callback.MenuDisplayGroupsCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiResponse
import com.txd.api.response.MenuDisplayGroupsResponse
import com.txd.data.AztecPortion
import com.txd.data.BasketItem
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.R
import com.xibis.txdvenues.TXDApplication
import com.xibis.txdvenues.adapters.BasketableListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen set by the qualifiers lets all nine rows be laid out;
 * findViewHolderForAdapterPosition returns null for rows that are not laid out, so row() would
 * fail on them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ChoiceSelectionTest {
    @get:Rule
    val api = ApiStandIn()

    private lateinit var screen: ChoiceSelectionActivity
    private val choiceList get() = screen.findViewById<RecyclerView>(R.id.choice_list)

    @Before
    fun openTheBurger() {
        // Every test starts from the burger's list of nine rows: seven choice rows and two upsell
        // rows.
        screen = openTheBurgersChoices()
    }

    private fun row(position: Int): View {
        // Idles the main looper first so that rebinds posted by an earlier tap have finished
        // before the row is read.
        shadowOf(Looper.getMainLooper()).idle()
        return choiceList.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()
    private fun selected(position: Int) = row(position).findViewById<View>(R.id.choice_selected).isSelected
    private fun tap(position: Int) = row(position).findViewById<View>(R.id.choice_row).performClick()
    private fun add() = screen.findViewById<View>(R.id.add_to_basket).performClick()

    @Test
    fun theListShowsEachGroupWithItsDefaultChosenAndATapMovesTheSingleChoice() {
        // The screen title is expected to start with "Classic ", and the first row carries the
        // header of the side group.
        assertEquals("Burger" to "Choose your side", screen.title.toString().substringAfter("Classic ") to text(0, R.id.group_name))
        assertEquals("Select 1 choice · Required", text(0, R.id.group_info))
        assertEquals(listOf("Fries", "Side Salad", "Cheese", "Bacon", "Jalapeños", "Onions", "Mushrooms"), (0..6).map { text(it, R.id.choice_name) })
        assertEquals("Two toppings included · Select up to 3 choices · Optional", text(2, R.id.group_info))
        // Only the first row of a group shows the group header, so row 1, which is in the same
        // group as row 0, hides it.
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.group_header).visibility)
        assertEquals("Dressed leaves · 90 kcal", text(1, R.id.choice_description))
        // Fries and Cheese are selected by default, while Side Salad and Bacon are not.
        assertEquals(listOf(true, false, true, false), (0..3).map { selected(it) })
        // A default choice with no charge shows an empty price, and a choice with a charge shows
        // "+£0.50".
        assertEquals("" to "+£0.50", text(0, R.id.choice_price) to text(1, R.id.choice_price))
        assertEquals("out of stock rows fade", 0.5f, row(4).findViewById<View>(R.id.choice_row).alpha)

        // Side is a single-choice group, so picking Side Salad drops Fries.
        tap(1)
        assertEquals(listOf(false, true), (0..1).map { selected(it) })
        tap(4)
        // Jalapeños is out of stock, so a tap leaves it unselected.
        assertEquals(false, selected(4))
    }

    @Test
    fun includedToppingsAreFreeUntilTheInclusiveCountIsUsedAndTheGroupStopsAtItsMaximum() {
        // With two toppings included and only Cheese chosen, Bacon and Onions both still show as
        // free.
        assertEquals(listOf("", ""), listOf(3, 5).map { text(it, R.id.choice_price) })

        // Picking Bacon uses up the second included topping, so Bacon stays free and Onions now
        // shows its +£0.60 charge.
        tap(3)
        assertEquals("" to "+£0.60", text(3, R.id.choice_price) to text(5, R.id.choice_price))
        tap(5)
        tap(6)
        // With Cheese, Bacon and Onions selected the group of three is full, so the tap on
        // Mushrooms is refused.
        assertEquals(listOf(true, true, true, false), listOf(2, 3, 5, 6).map { selected(it) })
        assertEquals("a full group fades the rest", 0.5f to 1f, row(6).findViewById<View>(R.id.choice_row).alpha to row(5).findViewById<View>(R.id.choice_row).alpha)
        tap(2)
        // Dropping Cheese frees a place, so Mushrooms can now be selected.
        tap(6)
        assertEquals(listOf(false, true), listOf(2, 6).map { selected(it) })
    }

    @Test
    fun addingStoresTheProductWithItsChoicesAsChildrenInTheCurrentBasket() {
        // After the tap, Side Salad replaces Fries, so Fries is not among the saved children.
        tap(1)
        add()

        // Adding to the basket finishes the screen.
        assertTrue(screen.isFinishing)
        // single() also checks that adding stored exactly one top-level line.
        val line = Accessor.getCurrent().currentBasket.items.single()
        assertEquals("Classic Burger", line.displayRecord.displayName)
        // Only selected choices are stored, each as a child with its portion id and its price:
        // Side Salad costs 0.5 and the default Cheese costs 0.0.
        assertEquals(listOf(Triple("Side Salad", 6021L, 0.5), Triple("Cheese", 6031L, 0.0)),
                line.children.map { Triple(it.displayRecord.displayName, it.aztecPortionId, it.price) })
    }

    @Test
    fun aChoiceWithNestedChoicesOpensItsOwnGroupAndItsPickComesBackPricedAsTheOwnersChild() {
        // The meal product's list has one row, its drink choice, which holds nested choices of its
        // own.
        val meal = openChoices(Intent(RuntimeEnvironment.getApplication(), ChoiceSelectionActivity::class.java)
                .putExtra("INTENTKEY_PARENT_BASKETITEM", BasketItem().apply { displayRecordUId = "503/1"; aztecPortionId = 5031; quantity = 1 }), 1)
        screen = meal
        tap(0)
        // Tapping a choice with nested choices opens another ChoiceSelectionActivity for a result;
        // its intent is rebuilt here and waited on for one row.
        val opened = shadowOf(meal).nextStartedActivityForResult
        screen = openChoices(opened.intent, 1)
        assertEquals(listOf("Soft drink", "Soft drink", "Cola", "+£0.30"), listOf(screen.title, text(0, R.id.group_name), text(0, R.id.choice_name), text(0, R.id.choice_price)).map { it.toString() })
        tap(0)
        add()
        // Passes the nested screen's result back to the meal screen by hand, in the way the
        // framework would.
        shadowOf(meal).receiveResult(opened.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        screen = meal
        // The owner row now names its pick in brackets and takes on the pick's price.
        assertEquals("Soft drink (Cola)" to "+£0.30", text(0, R.id.choice_name) to text(0, R.id.choice_price))
        add()

        val line = Accessor.getCurrent().currentBasket.items.single()
        // The owner child is saved at 0.0 and its Cola child at 0.3, so the price is counted once.
        assertEquals(listOf(0.0 to listOf(0.3)), line.children.map { owner -> owner.price to owner.children.map { it.price } })
        // 5.30 is the meal's portion price plus 0.00 for the owner and 0.30 for Cola at quantity
        // 1, which makes the meal portion 5.00.
        assertEquals("(Soft drink, Cola) 5.30", ChoiceHelper.getNestedChoiceDescription(line) + " %.2f".format(BasketableListAdapter.getLinePrice(line)))
    }

    @Test
    fun theProductsAndedUpsellIsOfferedAfterItsGroupsAndAPickIsStoredAsAnAndedLine() {
        // The upsell rows come after the seven group rows, as positions 7 and 8.
        assertEquals(listOf("Make it a meal", "Onion Rings", "+£2.50", "Coleslaw"), listOf(text(7, R.id.group_name), text(7, R.id.choice_name), text(7, R.id.choice_price), text(8, R.id.choice_name)))
        // Coleslaw is out of stock, so this tap is refused.
        tap(8)
        assertEquals("out of stock is refused", false, selected(8))
        tap(7)
        add()

        val line = Accessor.getCurrent().currentBasket.items.single()
        val upsell = line.children.last()
        // The upsell is saved as the line's last child, flagged as anded, with its upsell group id
        // 41 and price 2.5, and the line is stamped with the date it was added.
        assertEquals(listOf(true, 41L, 2.5, true), listOf(upsell.isAndedItem, upsell.upsellGroupId, upsell.price, line.dateAdded != null))
        // The description lists the defaults Fries and Cheese and then Onion Rings; 12.00 is
        // getLinePrice's sum of the burger portion and its children, with Onion Rings adding 2.50.
        assertEquals("(Fries, Cheese, Onion Rings) 12.00", ChoiceHelper.getNestedChoiceDescription(line) + " %.2f".format(BasketableListAdapter.getLinePrice(line)))
    }

    @Test
    fun aNestedTotalAddsTheSiblingsAfterOneWithChoicesAndAFailedPricingGivesNone() {
        // Builds a line in code: setting its DAO session lets children be read without a database
        // query, and the portion carries the price.
        fun line(price: Double, vararg choices: BasketItem) = BasketItem().apply {
            __setDaoSession(Accessor.getCurrent().daoSession)
            aztecPortion = AztecPortion(1, null, null, null, null, price, null, null)
            quantity = 1
            children.addAll(choices)
        }
        // 1.0 plus its child 0.5, plus the sibling 2.0 that follows it, gives 3.5, so the sibling
        // after a line with choices is still counted.
        assertEquals(3.5f, ChoiceHelper.getAccumulatedPrice(listOf(line(1.0, line(0.5)), line(2.0)), 0F, 0))

        val burger = BasketItem().apply { __setDaoSession(Accessor.getCurrent().daoSession); displayRecordUId = "501/1"; aztecPortionId = 5011 }
        // With these arguments for the burger's first choice group, getPotentialPrice is expected
        // to return 0F.
        assertEquals(0F, ChoiceHelper.getPotentialPrice(ChoiceHelper.getPortionChoiceGroupDisplays(burger)[0], 1, 0, ChoiceItem(), 5011, arrayListOf(), arrayListOf(), -1))
    }
}

/** Stores the Crown's Bar and its Food menu, and opens the Classic Burger's choices. */
fun openTheBurgersChoices(): ChoiceSelectionActivity {
    // The venue data has to be stored before the menu request, as the request works from it.
    storeTheCrownsBar()
    var stored = false
    (RuntimeEnvironment.getApplication() as TXDApplication).iOrderClient.getMenuDisplayGroups(1, 11, 101, object : MenuDisplayGroupsCallback() {
        // stored is set only after super's handling has returned, so waiting on it makes sure the
        // callback has finished.
        override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: MenuDisplayGroupsResponse?) {
            super.onRequestResult(client, response, result)
            stored = true
        }
    })
    // The test goes on only once the menu request's callback has run.
    ApiStandIn.await { stored }
    // The burger is passed in through the intent extra under the key that ChoiceSelectionActivity
    // reads for its parent basket item.
    val burger = BasketItem().apply { displayRecordUId = "501/1"; aztecPortionId = 5011; quantity = 1 }
    return openChoices(Intent(RuntimeEnvironment.getApplication(), ChoiceSelectionActivity::class.java).putExtra("INTENTKEY_PARENT_BASKETITEM", burger), 9)
}

/**
 * setup runs the activity through create, start and resume; the list fills after that, so the
 * helper waits for it.
 */
private fun openChoices(intent: Intent, rows: Int) = Robolectric.buildActivity(ChoiceSelectionActivity::class.java, intent).setup().get().also {
    // Waiting for the exact row count stops assertions from running against a list that is only
    // partly filled.
    ApiStandIn.await { it.findViewById<RecyclerView>(R.id.choice_list).adapter!!.itemCount == rows }
}
