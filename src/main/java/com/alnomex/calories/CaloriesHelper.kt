/*
 * Formats a basket line's calories for display; a value of 0 still gives "0 kcal", and only a
 * missing line, portion or value gives an empty string.
 */
package com.alnomex.calories

import com.txd.data.BasketItem

class CaloriesHelper {
    companion object {
        /** The calories of the line's portion, e.g. "320 kcal"; empty when they are not known. */
        fun getCaloriesFromBasketItem(basketItem: BasketItem?): String = basketItem?.aztecPortion?.calories?.let { "$it kcal" } ?: ""
    }
}
