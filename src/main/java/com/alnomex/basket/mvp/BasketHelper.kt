/*
 * Reads basket lines for display: one helper counts and labels a line's nested choices, the other
 * walks a line's children to see whether the app added any of them.
 */
package com.alnomex.basket.mvp

import com.alnomex.choiceselection.helper.ChoiceHelper
import com.txd.data.BasketItem

class BasketHelper {
    companion object {
        /** The number of nested choices, and a description of each: its quantity and name (an owner of nested choices: its group's). */
        fun getDescriptions(nestedChoices: ArrayList<BasketItem>, basketItem: BasketItem, withQuantity: Boolean): Pair<Int, List<ChoiceHelper.Companion.BasketDescriptionItem>> =
            Pair(nestedChoices.size, nestedChoices.map { ChoiceHelper.Companion.BasketDescriptionItem(false, it.quantity, true, it.displayRecord?.displayName ?: it.subPortionChoiceContainer?.displayRecord?.displayName ?: "") })

        /** Whether the app added the line itself; with checkChildren, also when it added one of the line's choices. */
        fun isBasketAddition(basketItem: BasketItem, checkChildren: Boolean): Boolean {
            // && binds before ||, so children are walked only when the line itself is not an
            // addition and checkChildren is set. The recursive call passes true, so a grandchild
            // added by the app counts as well.
            return basketItem.isBasketAddition || checkChildren && basketItem.children.any { isBasketAddition(it, true) }
        }
    }
}
