/*
 * Finds a product's upsell group in the local database and turns its items into ChoiceItems, shown
 * as one extra group after the line's choice groups. Each choice carries its own unsaved
 * BasketItem, marked as anded, for quantity 1 of the item's first portion. When a line is edited,
 * the items it already holds as anded children are marked selected.
 */
package com.alnomex.upselling

import android.text.SpannableStringBuilder
import com.alnomex.choiceselection.adapter.ChoiceItem
import com.alnomex.choiceselection.helper.ChoiceHelper
import com.txd.data.BasketItem
import com.txd.data.UpsellGroup
import com.txd.data.UpsellGroupDao
import com.xibis.model.Accessor

/**
 * "Anded" upsells: items offered to be ordered together with a product, shown as extra choices
 * after its choice groups.
 */
class AndedUpsellHelper {

    companion object {
        /** The upsell group of the line's product, or null when it has none. */
        fun getAndedUpsell(basketItem: BasketItem): UpsellGroup? {
            val productUId = basketItem.displayRecord?.productUId ?: return null
            // unique() gives null when nothing matches and needs at most one group per product.
            return Accessor.getCurrent().daoSession.upsellGroupDao.queryBuilder().where(UpsellGroupDao.Properties.ProductUId.eq(productUId)).unique()
        }

        /**
         * True when at least one item is in stock; an empty group gives false.
         */
        fun ifThereIsAvailableAndedUpsellItem(upsellGroup: UpsellGroup): Boolean = upsellGroup.items.any { !it.displayRecord.outOfStock }

        /**
         * One choice per item, at its product's first portion price, as one group after the line's
         * choice groups; an item the edited line already holds is selected.
         */
        fun getChoiceItemsFromUpsellGroup(upsellGroup: UpsellGroup, basketItem: BasketItem, isEditing: Boolean): ArrayList<ChoiceItem> {
            // The count of the line's choice groups is the next free group index. For example, two
            // groups at 0 and 1 put the upsells at 2.
            val groupIndex = ChoiceHelper.getPortionChoiceGroupDisplays(basketItem).size
            return upsellGroup.items.mapIndexedTo(ArrayList()) { index, item ->
                val portion = item.displayRecord.aztecProduct.portions[0]
                ChoiceItem().apply {
                    canChoiceBeDisplayed = true
                    choiceName = SpannableStringBuilder(item.displayRecord.displayName)
                    choiceGroupMax = upsellGroup.items.size
                    choiceGroupIndex = groupIndex
                    choiceIndex = index
                    isOutOfStock = item.displayRecord.outOfStock
                    showChoiceGroup = index == 0
                    choiceGroupName = upsellGroup.name
                    choicePrice = portion.price.toFloat()
                    this.basketItem = BasketItem().apply {
                        displayRecordUId = item.displayRecordUId
                        aztecPortionId = portion.id
                        quantity = 1
                        isAndedItem = true
                        upsellGroupId = upsellGroup.id
                        __setDaoSession(Accessor.getCurrent().daoSession)
                    }
                    // Matching is by display record, so any anded child of the same item selects
                    // it, whatever its portion.
                    isSelected = isEditing && basketItem.children.any { it.isAndedItem && it.displayRecordUId == item.displayRecordUId }
                }
            }
        }
    }
}
