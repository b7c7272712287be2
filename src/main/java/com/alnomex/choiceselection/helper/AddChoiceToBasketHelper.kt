/*
 * Turns choice rows into basket data: a per-group tally of selections, and a new BasketItem filled
 * in from a selected row and its AztecChoice. The BasketItem is only built here and never
 * inserted.
 */
package com.alnomex.choiceselection.helper

import com.alnomex.choiceselection.adapter.ChoiceItem
import com.txd.data.BasketItem
import com.xibis.model.Accessor

class AddChoiceToBasketHelper {
    companion object {
        /** Per choice group index: how many of its choices are selected, and one of its choices. */
        fun getSelectionMap(choiceList: MutableList<ChoiceItem>): HashMap<Int, Pair<Int, ChoiceItem>> {
            val selectionMap = HashMap<Int, Pair<Int, ChoiceItem>>()
            choiceList.forEach {
                // Each entry is rewritten for every row, so the count accumulates while the kept
                // ChoiceItem ends up as the group's last row in list order; for example rows A
                // (selected), B and C (selected) of group 2 give 2 → (2, C).
                selectionMap[it.choiceGroupIndex] = Pair((selectionMap[it.choiceGroupIndex]?.first ?: 0) + (if (it.isSelected) 1 else 0), it)
            }
            return selectionMap
        }

        /**
         * A basket line, not yet stored, for the choice: its record, its portion for the parent
         * portion (through the portion ratios), and its group; choiceIndex holds the group's index.
         * A choice without a record of its own owns nested choices: its line keeps the group it is in and its own group.
         */
        fun convertChoiceItemIntoBasketItem(choiceItem: ChoiceItem, parentPortionId: Int, quantity: Int): BasketItem {
            // The row must carry an AztecChoice; a null one throws NullPointerException here.
            val aztecChoice = choiceItem.aztecChoice!!
            // A parentPortionId of -1 means none, and the row's own portion is used instead. The
            // record uid's text before the first "/" is parsed as a Long, so "123/4" gives 123,
            // while a non-numeric prefix throws NumberFormatException.
            val portionId = ChoiceHelper.findPortionId(if (parentPortionId != -1) parentPortionId else choiceItem.portionId,
                    aztecChoice.displayRecordUId.split("/")[0].toLong(), aztecChoice.choiceGroupId)
            return BasketItem().apply {
                displayRecordUId = aztecChoice.displayRecordUId
                // A -1 from findPortionId leaves the line without a portion, so its aztecPortion
                // is null and ChoicePriceHelper treats it as having no standard price.
                aztecPortionId = if (portionId != -1) portionId.toLong() else null
                choiceGroupId = aztecChoice.choiceGroupId
                choiceIndex = choiceItem.choiceGroupIndex
                if (aztecChoice.displayRecord == null) {
                    portionChoiceGroupDisplayId = choiceItem.portionChoiceGroupId
                    subPortionChoiceContainerId = aztecChoice.portionChoiceGroupDisplayId
                }
                isDefault = choiceItem.isDefault
                this.quantity = quantity
                // The session lets the unsaved line resolve relations such as displayRecord,
                // aztecPortion and children.
                __setDaoSession(Accessor.getCurrent().daoSession)
            }
        }
    }
}
