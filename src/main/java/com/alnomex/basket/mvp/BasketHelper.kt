package com.alnomex.basket.mvp

import com.alnomex.choiceselection.helper.ChoiceHelper
import com.txd.data.BasketItem

class BasketHelper {
    companion object {
        fun getDescriptions(nestedChoices: ArrayList<BasketItem>, basketItem: BasketItem, withQuantity: Boolean): Pair<Int, List<ChoiceHelper.Companion.BasketDescriptionItem>> {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        /** Whether the app added the line itself; with checkChildren, also when it added one of the line's choices. */
        fun isBasketAddition(basketItem: BasketItem, checkChildren: Boolean): Boolean {
            return basketItem.isBasketAddition || checkChildren && basketItem.children.any { isBasketAddition(it, true) }
        }
    }
}
