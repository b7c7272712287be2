/*
 * Prices choice lines for the selection screen from their AztecPortion. The full price and the
 * supplementary price each scale with the line's quantity, and getPotentialChoiceChoiceCost picks
 * between them from the group's inclusive count and the order in which choices were selected.
 */
package com.alnomex.choiceselection.helper

import com.alnomex.choiceselection.adapter.ChoiceItem
import com.alnomex.choiceselection.util.ConversationalOrderingType
import com.txd.data.AztecPortion
import com.txd.data.BasketItem
import com.txd.data.DisplayRecord

class ChoicePriceHelper {
    companion object {
        /**
         * A null record counts as in stock.
         */
        fun isOutOfStock(displayRecord: DisplayRecord?): Boolean = displayRecord?.outOfStock == true

        /** True when the choice's portion has no standard price. */
        fun missingStandardPrice(displayRecord: DisplayRecord?, aztecPortion: AztecPortion?): Boolean = aztecPortion?.price == null

        fun missingStandardPrice(basketItem: BasketItem?): Boolean = basketItem?.aztecPortion?.price == null

        /**
         * What the candidate costs if chosen: -1 without a standard price; its supplementary price
         * while the group's inclusive count is not used up by the choices selected before it, else
         * its full price. In a single-choice group the candidate replaces the choice made, so it is
         * always within the count.
         */
        fun getPotentialChoiceChoiceCost(choiceList: ArrayList<ChoiceItem>, inclusive: Int, currentSelection: ArrayList<BasketItem>, candidate: BasketItem,
                                         isSelected: Boolean, conversationalOrderingType: ConversationalOrderingType, selectionOrderChoice: ArrayList<Pair<Int, Int>>): Float {
            if (missingStandardPrice(candidate)) {
                return -1f
            }
            val groupIndex = candidate.choiceIndex
            val chosenBefore = when {
                conversationalOrderingType != ConversationalOrderingType.CG_MULTIPLE_CHOICE -> 0
                isSelected -> {
                    // first throws NoSuchElementException when no row of the group holds the
                    // candidate's record. The rank is the pair's index among the group's pairs in
                    // selectionOrderChoice: with [(2,0),(2,3)] and choice 3 it is 1, and with
                    // inclusive 1 that is not below 1, so the full price applies. A pair that is
                    // not found gives -1, which stays within the count.
                    val choiceIndex = choiceList.first { it.choiceGroupIndex == groupIndex && it.basketItem?.displayRecordUId == candidate.displayRecordUId }.choiceIndex
                    selectionOrderChoice.filter { it.first == groupIndex }.indexOf(Pair(groupIndex, choiceIndex))
                }
                else -> currentSelection.size - 1
            }
            // With inclusive 0 every candidate pays the full price, even in a single-choice group.
            return if (chosenBefore < inclusive) getSupplementaryPrice(candidate) else getPrice(candidate)
        }

        /**
         * Price times quantity, with a missing price counted as 0; for example 2.5 × 2 gives 5.0.
         */
        fun getPrice(basketItem: BasketItem): Float = ((basketItem.aztecPortion?.price ?: 0.0) * basketItem.quantity).toFloat()

        fun getSupplementaryPrice(basketItem: BasketItem): Float = ((basketItem.aztecPortion?.supplementPrice ?: 0.0) * basketItem.quantity).toFloat()
    }
}
