/*
 * Keeps the screen's state in two lists shared with its helpers: choices, the rows the adapter
 * draws, and selectionOrder, the (group index, choice index) pairs in the order they were picked.
 * onCreate reads the parent line from the intent and asks ChoiceHelper for rows. Each click
 * reselects through ChoiceHelper, records the rows that changed in selectionOrder, reprices and
 * redraws, and may open a nested screen whose result becomes the owner's children. addToBasket
 * then checks each group's minimum and either hands the selected lines back or inserts the whole
 * tree.
 */
package com.alnomex.choiceselection.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.choiceselection.adapter.ChoiceItem
import com.alnomex.choiceselection.adapter.ChoiceSelectionAdapter
import com.alnomex.choiceselection.helper.ChoiceHelper
import com.alnomex.choiceselection.util.ConversationalOrderingType
import com.alnomex.choiceselection.util.ConversationalOrderingTypeFactory
import com.txd.data.BasketItem
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R
import java.util.Date

/**
 * Lets the user pick the choices of a product (started with its basket line), or of a choice with
 * nested choices (started from ChoiceHelper.getNestedChoiceIntent), and adds the product with its
 * choices to the current basket; nested choices go back to the screen that opened them, which keeps
 * them as children of the owner's line.
 */
class ChoiceSelectionActivity : BaseActivity() {

    /**
     * Parceled from the intent and not stored until addToBasket; on a nested screen it is the
     * owning choice's line.
     */
    private lateinit var parentBasketItem: BasketItem
    private var parentPortionId = -1
    private var isNestedChoice = false
    private var parentInclusive = -1
    private val choices = ArrayList<ChoiceItem>()
    private val selectionOrder = ArrayList<Pair<Int, Int>>()
    private lateinit var choiceList: RecyclerView
    /**
     * The adapter holds this same choices list, so rows added or changed here show after a notify
     * call.
     */
    private val adapter = ChoiceSelectionAdapter(choices) { onChoiceClicked(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_selection)
        setSupportActionBar(findViewById(R.id.toolbar))
        parentBasketItem = intent.getParcelableExtra("INTENTKEY_PARENT_BASKETITEM")!!
        // A parceled BasketItem has no session; setting one lets displayRecord and the other
        // relations load.
        parentBasketItem.__setDaoSession(Accessor.getCurrent().daoSession)
        parentPortionId = intent.getIntExtra("INTENTKEY_PARENT_PORTION_ID ", -1)
        isNestedChoice = intent.getBooleanExtra("INTENTKEY_IS_NESTED_CHOICES", false)
        parentInclusive = intent.getIntExtra("INTENTKEY_INCLUSIVE", -1)
        // Falls back to the subPortionChoiceContainer's record name when the line has no display
        // record of its own.
        title = parentBasketItem.displayRecord?.displayName ?: parentBasketItem.subPortionChoiceContainer?.displayRecord?.displayName
        choiceList = findViewById(R.id.choice_list)
        choiceList.layoutManager = LinearLayoutManager(this)
        choiceList.adapter = adapter
        findViewById<android.view.View>(R.id.add_to_basket).setOnClickListener { addToBasket() }

        // Rows arrive through the listener, and every change to choices and the adapter is posted
        // to the UI thread. Rows with canChoiceBeDisplayed false are dropped, so they are never
        // shown or checked against a minimum.
        ChoiceHelper.getChoiceList(parentBasketItem, 1, parentPortionId, isNestedChoice, false, parentInclusive, object : ChoiceHelper.Companion.ChoiceHelperListener {
            override fun onChoiceListGenerated(itemList: List<ChoiceItem>?) {
                runOnUiThread {
                    choices.addAll(itemList!!.filter { it.canChoiceBeDisplayed })
                    reviewChoices()
                }
            }
        }, selectionOrder)
    }

    private fun reviewChoices() {
        // Order matters: prices are worked out first, then updateChoiceListIfMaxChoiceReached
        // marks full groups, and only then is the whole list redrawn.
        ChoiceHelper.reviewThePrices(-1, parentBasketItem, 1, parentPortionId, choices, selectionOrder, parentInclusive)
        ChoiceHelper.updateChoiceListIfMaxChoiceReached(choices)
        adapter.notifyDataSetChanged()
    }

    private fun onChoiceClicked(position: Int) {
        val choice = choices[position]
        // An unselected row that is unavailable, out of stock or in a full group ignores the
        // click, while a selected row is always handled so it can be deselected.
        if (!choice.isSelected && (choice.choiceUnavailable || choice.isOutOfStock || choice.reachedMax)) {
            return
        }
        val group = choices.filter { it.choiceGroupIndex == choice.choiceGroupIndex }
        // Snapshot taken before deselectOtherChoices changes the rows. group holds the same
        // ChoiceItem objects, so comparing afterwards finds every row that flipped, including one
        // deselected for the clicked row in a single-choice group, and each is passed to
        // updateSelectionOrderList.
        val wasSelected = group.map { it.isSelected }
        ChoiceHelper.deselectOtherChoices(choices, position, ConversationalOrderingTypeFactory.getCOType(choice.choiceGroupMin, choice.choiceGroupMax), parentBasketItem)
        group.forEachIndexed { index, item ->
            if (item.isSelected != wasSelected[index]) {
                ChoiceHelper.updateSelectionOrderList(item, selectionOrder)
            }
        }
        reviewChoices()
        if (choice.isSelected && choice.hasNestedChoice) {
            // Passes the clicked position so that onActivityResult can match the nested result to
            // its row.
            startActivityForResult(ChoiceHelper.getNestedChoiceIntent(this, choice.basketItem, position, choice.portionId, !isNestedChoice, choice.inclusiveForGroup), REQUEST_NESTED_CHOICES)
        } else if (choice.isSelected) {
            // -1 means there is no row to jump to, so the list stays where it is.
            ChoiceHelper.getNextChoiceToJumpTo(choice, choices).let { if (it != -1) choiceList.scrollToPosition(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_NESTED_CHOICES && resultCode == RESULT_OK) {
            val position = data!!.getIntExtra("INTENTKEY_PARENT_SELECTED_POSITION", -1)
            // The returned position must still index the owning row; that row's line keeps the
            // returned lines as its children.
            val owner = choices[position].basketItem!!
            // Clearing first makes a second visit replace the nested choices picked earlier
            // instead of adding to them.
            owner.children.clear()
            data.getParcelableArrayListExtra<BasketItem>(NESTED_CHOICES)!!.forEach {
                // Parceled lines arrive without a session, so each one gets one again before it is
                // kept.
                it.__setDaoSession(Accessor.getCurrent().daoSession)
                owner.children.add(it)
            }
            choices[position].choiceNestedDesc = ChoiceHelper.getNestedChoiceDescription(owner)
            ChoiceHelper.reviewThePrices(-1, parentBasketItem, 1, parentPortionId, choices, selectionOrder, parentInclusive, true)
            adapter.notifyItemChanged(position)
        }
    }

    /** Checks each group's minimum, then stores the line with its choices (or hands nested choices back). */
    private fun addToBasket() {
        // Rows are grouped by choiceGroupIndex, and the minimum is read from each group's first
        // row. For example, a minimum of 2 with 1 selected shows the toast and returns, so nothing
        // is stored and the screen stays open.
        choices.groupBy { it.choiceGroupIndex }.values.forEach { group ->
            val minimum = group[0].choiceGroupMin
            if (group.count { it.isSelected } < minimum) {
                val type = ConversationalOrderingTypeFactory.getCOType(minimum, group[0].choiceGroupMax)
                // Multiple-choice groups use their own message built with the screen title; every
                // other type uses CG_SINGLE_REQUIRED's message built with the group name.
                val message = if (type == ConversationalOrderingType.CG_MULTIPLE_CHOICE)
                    String.format(type.errorMsg, title, " at least", minimum, ChoiceHelper.getChoicePluralName(minimum))
                else String.format(ConversationalOrderingType.CG_SINGLE_REQUIRED.errorMsg, minimum, ChoiceHelper.getChoicePluralName(minimum), group[0].choiceGroupName)
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                return
            }
        }
        // Each line stores the price shown, less its nested choices' own prices.
        val selectedLines = choices.filter { it.isSelected }.map { choice ->
            choice.basketItem!!.apply { price = maxOf(choice.choicePrice, 0f).toString().toDouble() - children.sumOf { it.price } }
        }
        if (isNestedChoice) {
            // A nested screen hands back the position it was opened with and its selected lines,
            // parceled, for the owner screen to attach as children.
            setResult(RESULT_OK, Intent().putExtra("INTENTKEY_PARENT_SELECTED_POSITION", intent.getIntExtra("INTENTKEY_PARENT_SELECTED_POSITION", -1))
                    .putParcelableArrayListExtra(NESTED_CHOICES, ArrayList(selectedLines)))
        } else {
            val basketItemDao = Accessor.getCurrent().daoSession.basketItemDao
            val basket = Accessor.getCurrent().currentBasket!!
            // The product line is inserted first because insert assigns its id, which each choice
            // line needs as its parentId; likewise each choice line is inserted before its nested
            // lines.
            parentBasketItem.basketId = basket.id
            parentBasketItem.dateAdded = Date()
            basketItemDao.insert(parentBasketItem)
            selectedLines.forEach { line ->
                line.parentId = parentBasketItem.id
                basketItemDao.insert(line)
                line.children.forEach { nested ->
                    nested.parentId = line.id
                    basketItemDao.insert(nested)
                }
            }
            // Cached children and items lists are reset so the next read includes the rows just
            // inserted.
            parentBasketItem.resetChildren()
            basket.resetItems()
        }
        // Closes the screen on both the nested and the stored path.
        finish()
    }

    companion object {
        private const val REQUEST_NESTED_CHOICES = 1
        private const val NESTED_CHOICES = "INTENTKEY_NESTED_CHOICES"
    }
}
