package com.alnomex.upselling

import com.alnomex.choiceselection.adapter.ChoiceItem
import com.txd.data.BasketItem

/**
 * "Anded" upsells: items offered to be ordered together with a product, shown as extra choices. The
 * ordering API here offers no upsell groups, so no product has one.
 */
class AndedUpsellHelper {

    /** An upsell group of a product; anded items are ordered together with it. */
    class UpsellGroup(val isAnded: Boolean)

    companion object {
        fun getAndedUpsell(basketItem: BasketItem): UpsellGroup? = null

        fun ifThereIsAvailableAndedUpsellItem(upsellGroup: UpsellGroup?): Boolean = false

        fun getChoiceItemsFromUpsellGroup(upsellGroup: UpsellGroup?, basketItem: BasketItem, isEditing: Boolean): ArrayList<ChoiceItem> = ArrayList()
    }
}
