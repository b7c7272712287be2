package com.alnomex.choiceselection.helper

import com.alnomex.choiceselection.adapter.ChoiceItem
import com.alnomex.choiceselection.util.ConversationalOrderingType
import com.txd.data.AztecPortion
import com.txd.data.BasketItem
import com.txd.data.DisplayRecord

class ChoicePriceHelper {
    companion object {
        fun isOutOfStock(displayRecord: DisplayRecord?): Boolean {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun missingStandardPrice(displayRecord: DisplayRecord?, aztecPortion: AztecPortion?): Boolean {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun missingStandardPrice(basketItem: BasketItem?): Boolean {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun getPotentialChoiceChoiceCost(choiceList: ArrayList<ChoiceItem>, inclusive: Int, currentSelection: ArrayList<BasketItem>, candidate: BasketItem,
                                         isSelected: Boolean, conversationalOrderingType: ConversationalOrderingType, selectionOrderChoice: ArrayList<Pair<Int, Int>>): Float {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun getPrice(basketItem: BasketItem): Float {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun getSupplementaryPrice(basketItem: BasketItem): Float {
            TODO("Choice selection for a product, and adding it to the basket")
        }
    }
}
