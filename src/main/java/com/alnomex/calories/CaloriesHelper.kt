package com.alnomex.calories

import com.txd.data.BasketItem

class CaloriesHelper {
    companion object {
        fun getCaloriesFromBasketItem(basketItem: BasketItem?): String {
            TODO("Choice selection for a product, and adding it to the basket")
        }
    }
}
