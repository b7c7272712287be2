package com.alnomex.choiceselection.helper

import com.alnomex.choiceselection.adapter.ChoiceItem
import com.txd.data.BasketItem

class AddChoiceToBasketHelper {
    companion object {
        fun getSelectionMap(choiceList: MutableList<ChoiceItem>): HashMap<Int, Pair<Int, ChoiceItem>> {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun convertChoiceItemIntoBasketItem(choiceItem: ChoiceItem, parentPortionId: Int, quantity: Int): BasketItem {
            TODO("Choice selection for a product, and adding it to the basket")
        }
    }
}
