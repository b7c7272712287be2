package com.alnomex.basket.mvp

import com.alnomex.choiceselection.helper.ChoiceHelper
import com.txd.data.BasketItem

class BasketHelper {
    companion object {
        fun getDescriptions(nestedChoices: ArrayList<BasketItem>, basketItem: BasketItem, withQuantity: Boolean): Pair<Int, List<ChoiceHelper.Companion.BasketDescriptionItem>> {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun isBasketAddition(basketItem: BasketItem, checkChildren: Boolean): Boolean {
            TODO("Previous orders: order details and reorder")
        }
    }
}
