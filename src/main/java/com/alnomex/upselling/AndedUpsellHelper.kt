package com.alnomex.upselling

import com.alnomex.choiceselection.adapter.ChoiceItem
import com.txd.data.BasketItem

class AndedUpsellHelper {

    /** An upsell group of a product; anded items are ordered together with it. */
    class UpsellGroup(val isAnded: Boolean)

    companion object {
        fun getAndedUpsell(basketItem: BasketItem): UpsellGroup? {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun ifThereIsAvailableAndedUpsellItem(upsellGroup: UpsellGroup?): Boolean {
            TODO("Choice selection for a product, and adding it to the basket")
        }

        fun getChoiceItemsFromUpsellGroup(upsellGroup: UpsellGroup?, basketItem: BasketItem, isEditing: Boolean): ArrayList<ChoiceItem> {
            TODO("Choice selection for a product, and adding it to the basket")
        }
    }
}
