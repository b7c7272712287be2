package com.alnomex.basket.fragments.BasketSummaryContainer.rowadapter

/**
 * One row of an order's price summary; the total row is the one shown as the total.
 */
data class BasketPriceSummaryRowItem(val label: String, val amount: String, val isTotal: Boolean)
