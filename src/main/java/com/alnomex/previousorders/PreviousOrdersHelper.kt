package com.alnomex.previousorders

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.txd.data.Basket
import com.txd.data.BasketItem
import com.txd.data.Course
import com.txd.data.Venue
import com.xibis.model.Accessor
import com.xibis.txdvenues.R
import com.xibis.txdvenues.prefs.Preferences
import com.xibis.util.PayPalUrlCreator
import com.alnomex.basket.fragments.BasketSummaryContainer.rowadapter.BasketPriceSummaryRowItem
import com.alnomex.stylehelper.StyleHelperStyleKeys
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class PreviousOrdersHelper {

    /**
     * Basket info read from a bundle: the order, its venue and whether the basket is valid.
     *
     * @property userOrder
     * @property venue
     * @property isValidBasket
     */
    data class BasketInfo(var userOrder: Basket?, var venue: Venue?, var isValidBasket: Boolean)

    companion object {
        const val INTENTKEY_ORDER_BASKET = "INTENTKEY_ORDER_BASKET"
        const val INTENTKEY_ORDER_VENUE = "INTENTKEY_ORDER_VENUE"
        const val INTENTKEY_ORDER_VALID = "INTENTKEY_ORDER_VALID"

        /**
         * Check that the venue is online and that reorder is supported and re-orderable
         *
         * @param orderVenue The venue we are testing.
         * @param userOrder The basket of data.
         * @return True or False based on whether the venue/ basket can be re-ordered or not.
         */
        fun canReorder(orderVenue: Venue, userOrder: Basket): Boolean {
            // The venue is looked up again in the current data rather than trusting the bundled
            // copy, so canOrder reflects the venue's present state. An unknown venue means reorder
            // is not possible.
            val currentVenue = Accessor.getCurrent().getVenueById(orderVenue.id)

            return currentVenue != null &&
                    userOrder.orderMode.isReOrderingSupported &&
                    currentVenue.canOrder
        }

        /**
         * Get basket info from bundle.
         *
         * @param bundle
         * @return
         */
        fun getUserOrderAndVenueOrderFromBundle(bundle: Bundle?): BasketInfo {
            var userOrder: Basket? = null
            var orderVenue: Venue? = null
            var isValidBasket = false
            try {
                if (bundle != null) {
                    // The venue is read only when a basket is present. The valid flag is read on
                    // its own. On any exception, values already read are kept and the rest keep
                    // their defaults of null, null and false.
                    if (bundle.containsKey(INTENTKEY_ORDER_BASKET)) {
                        userOrder = bundle.getParcelable(INTENTKEY_ORDER_BASKET)

                        if (bundle.containsKey(INTENTKEY_ORDER_VENUE)) {
                            orderVenue = bundle.getParcelable(INTENTKEY_ORDER_VENUE)
                        }
                    }
                    if (bundle.containsKey(INTENTKEY_ORDER_VALID)) {
                        isValidBasket = bundle.getBoolean(INTENTKEY_ORDER_VALID)
                    }
                }
            } catch (e: Exception) {
                Log.d("error", e.toString())
            }
            return BasketInfo(userOrder, orderVenue, isValidBasket)
        }

        /**
         * Iterate through the basket and append any DAO session that is needed.
         *
         * @param userOrder
         */
        fun setDaoSessionToBasketItems(userOrder: Basket) {
            // Entities taken from a bundle need the current session attached before their
            // relations can be loaded. Null entries are skipped.
            for (basketItem in userOrder.items) {
                if (basketItem != null) {
                    basketItem.__setDaoSession(Accessor.getCurrent().daoSession)
                }
            }
            for (daoVoucher in userOrder.vouchers) {
                if (daoVoucher != null) {
                    daoVoucher.__setDaoSession(Accessor.getCurrent().daoSession)
                }
            }
            for (rewardItemDao in userOrder.rewards) {
                if (rewardItemDao != null) {
                    rewardItemDao.__setDaoSession(Accessor.getCurrent().daoSession)
                }
            }
            for (giftCardDao in userOrder.giftCards) {
                if (giftCardDao != null) {
                    giftCardDao.__setDaoSession(Accessor.getCurrent().daoSession)
                }
            }
        }

        /**
         * Get order date, uses the format d MMM yyyy HH:mm.
         *
         * @param userOrder
         * @return
         */
        fun getOrderDate(userOrder: Basket): String {
            var date = ""
            if (userOrder.orderTimeStamp != null) {
                // Locale.UK keeps month abbreviations in English whatever the device locale is. A
                // null timestamp gives an empty string.
                date = java.text.SimpleDateFormat(
                    "d MMM yyyy HH:mm",
                    Locale.UK
                ).format(userOrder.orderTimeStamp)
            }
            return date
        }

        /**
         * Calculates if paypal is to be enabled for split payments. PayPal is disabled when total
         * is 0 or charge to room is selected.
         *
         * @param userOrder
         * @return
         */
        fun isPaypalEnabled(userOrder: Basket): Boolean {
            // All three conditions must hold: split with PayPal is enabled in the style settings,
            // the total is not zero, and the order is not charged to a room.
            return (StyleHelperStyleKeys.isSplitWithPayPalVisible() &&
                    !isZeroPricedOrder(userOrder) && !isChargeToRoom(userOrder))
        }

        /**
         * Get split pay pal url
         *
         * @param userOrder
         * @param orderVenue
         * @param context
         * @return
         */
        fun getSplitPayPalUrl(userOrder: Basket, orderVenue: Venue?, context: Activity): String {
            var venueName = ""
            var currencyCode = ""
            if (orderVenue != null) {
                venueName = orderVenue.name
                currencyCode = orderVenue.currencyCode
            }
            val url = context.resources.getString(R.string.settings_paypal_url)
            val numberFormat = NumberFormat.getCurrencyInstance(orderVenue?.venueLocale ?: Locale.getDefault())
            // The amount is formatted as a locale currency string, so it includes the currency
            // symbol rather than a bare number.
            val orderAmount: String = numberFormat.format(userOrder.grandTotal)
            return PayPalUrlCreator.createUrlSplitPayPal(
                    url, orderAmount, venueName, currencyCode, ""
            )
        }

        /**
         * Get payment label, maybe should be in resources.
         *
         * @param userOrder
         * @return
         */
        fun getPaymentLabel(userOrder: Basket): String {
            return if (isChargeToRoom(userOrder)) {
                "Charged To"
            } else {
                "Paid By"
            }
        }

        /**
         * Get payment method
         *
         * @param userOrder
         * @return
         */
        fun getPaymentMethod(userOrder: Basket): String {
            var paymentMethod = ""
            // This returns an empty string when no payment method is set. For charge-to-room
            // orders it shows the room number, or the room phrase when the number is empty.
            if (userOrder.paymentMethod != null && userOrder.paymentMethod.isNotEmpty()) {
                paymentMethod = if (isChargeToRoom(userOrder)) {
                    if (userOrder.chargeToRoomNumber != null && userOrder.chargeToRoomNumber.isNotEmpty()) {
                        userOrder.chargeToRoomNumber.toString()
                    } else {
                        StyleHelperStyleKeys.roomPhrase.toString()
                    }
                } else {
                    userOrder.paymentMethod
                }
            }
            return paymentMethod

        }

        /**
         * Checks that the order total was 0 or not.
         *
         * @param userOrder
         * @return True or False depending on whether the total is zero or not.
         */
        fun isZeroPricedOrder(userOrder: Basket): Boolean {
            // This is an exact comparison, so any non-zero total, however small, counts as priced.
            return userOrder.grandTotal == 0.0
        }

        /**
         * Is charge to room
         *
         * @param userOrder
         * @return True or false based on if the payment method is set to use the room.
         */
        fun isChargeToRoom(userOrder: Basket): Boolean {
            // The match ignores case and accepts either the fixed phrase or "Charge To " plus the
            // styled room phrase. For example, with a phrase of "Cabin", "charge to cabin"
            // matches.
            return (userOrder.paymentMethod != null && (userOrder.paymentMethod.equals(
                    "Charge To Room", ignoreCase = true
            ) || userOrder.paymentMethod.equals(
                    "Charge To " + StyleHelperStyleKeys.roomPhrase, ignoreCase = true)))
        }


        /**
         * Reorder items.
         *
         * @param orderVenue
         * @param userOrder
         * @param reorderBasket
         */
        fun reorderItems(orderVenue: Venue?, userOrder: Basket, reorderBasket: Basket) {
            Accessor.getCurrent().setOrderingMode(Basket.EOrderingMode.ORDER_AND_PAY)
            for (basketItem: BasketItem in userOrder.items) {
                onClearLineIds(basketItem)
                // discounts, promotions and basket additions are not re-ordered
                if (basketItem.promotionId == 0L && !com.alnomex.basket.mvp.BasketHelper.isBasketAddition(basketItem, true)) {
                    basketItem.basketId = reorderBasket.id
                    basketItem.dateAdded = Date()
                    val course: Course? = Accessor.getCurrent().daoSession.courseDao.load(
                            basketItem.courseId
                    )
                    if (course != null) {
                        basketItem.courseSortOrder = course.sortOrder
                    }
                    // recursive load children
                    if (basketItem.basketGroupId > -1) { // is root item
                        addBasketItem(basketItem)
                    }
                    reorderBasket.items.add(basketItem)
                }
            }
            // The session cache is cleared only after all inserts are done, so items loaded into
            // it earlier are not reused once the basket is switched.
            Accessor.getCurrent().daoSession.clear()
            Accessor.getCurrent().clearCurrentBasket()
            // The preferences reference is taken here and used only at the end, after the basket
            // has been cleared and the venue changed.
            val preferences: Preferences = Accessor.getCurrent().preferences
            if (orderVenue != null) {
                Accessor.getCurrent().setCurrentVenue(orderVenue.id)
            }
            Accessor.getCurrent().clearCurrentBasket()
            preferences.salesAreaId = reorderBasket.salesAreaId
        }

        /**
         * Recursively add basket items and its children
         *
         * @param basketItem The parent basketItem that we wish to insert.
         * @return Will return the basket item that was just inserted.
         */
        fun addBasketItem(basketItem: BasketItem): BasketItem {
            val basketItemDao = Accessor.getCurrent().daoSession.basketItemDao
            basketItem.dateAdded = Date()

            // Items with a portion choice group lose their display record before the copy is
            // stored.
            if (basketItem.portionChoiceGroupDisplayId != null) {
                basketItem.displayRecordUId = null
                basketItem.displayRecord = null
            }

            // The id is nulled so the insert creates a new row instead of reusing the old order's
            // row id.
            basketItem.id = null
            val id = basketItemDao.insert(basketItem)
            basketItem.id = id
            // check if has children
            for (item in basketItem.children) {
                // Children get the parent's new id only after the parent's insert, so the parent
                // must always be inserted before its children.
                item.parentId = basketItem.id
                item.dateAdded = Date()
                item.upsellGroupId = basketItem.upsellGroupId
                addBasketItem(item)
            }

            // This runs after the loop, so the list being walked is not reset partway through.
            basketItem.resetChildren()

            return basketItem
        }

        /**
         * On clear line ids, recursively call children
         *
         * @param pBasketItem The basket item whose line id should be set to 0.
         */
        private fun onClearLineIds(pBasketItem: BasketItem) {
            // The current session is attached before children are read, so children can be loaded
            // for items that came from a bundle.
            pBasketItem.__setDaoSession(Accessor.getCurrent().daoSession)
            val basketItemList: List<BasketItem>? = pBasketItem.children
            if ((basketItemList != null) && (basketItemList.size > 0)) {
                for (basketItem: BasketItem in pBasketItem.children) {
                    onClearLineIds(basketItem)
                }
            }
            // Children are cleared before their parent (post-order), and every item in the tree
            // ends with lineId 0.
            pBasketItem.lineId = 0
        }

        /**
         * Get order summary price.
         * Currency format and tax are all taken care of
         *
         * @param basketInfo
         * @return
         */
        fun getOrderSummaryPrice(basketInfo: BasketInfo): List<BasketPriceSummaryRowItem> {
            // Rows are always added in the same order: Subtotal, one row per tax, Tip, then Total
            // Cost. Only the total row passes true. Both venue and userOrder must be non-null.
            val basketPriceSummaryRowItemList: MutableList<BasketPriceSummaryRowItem> = ArrayList()
            var orderPrice: String
            // Amounts use the venue's locale. For example, under Locale.UK, 8.5 formats as
            // "£8.50".
            var numberFormat = NumberFormat.getCurrencyInstance(basketInfo.venue!!.venueLocale)
            orderPrice = numberFormat.format(getSubTotal(basketInfo.userOrder!!))
            basketPriceSummaryRowItemList.add(
                    BasketPriceSummaryRowItem(
                            "Subtotal",
                            orderPrice, false
                    )
            )

            if (basketInfo.userOrder!!.taxesList != null && !basketInfo.userOrder!!.taxesList.isEmpty()) {
                for (taxItem in basketInfo.userOrder!!.taxesList) {
                    numberFormat = NumberFormat.getCurrencyInstance(basketInfo.venue!!.venueLocale)
                    orderPrice = numberFormat.format(taxItem.taxAmount)
                    basketPriceSummaryRowItemList.add(
                            BasketPriceSummaryRowItem(
                                    taxItem.friendlyName,
                                    orderPrice,
                                    false
                            )
                    )
                }
            }

            // Tip
            numberFormat = NumberFormat.getCurrencyInstance(basketInfo.venue!!.venueLocale)
            orderPrice = numberFormat.format(basketInfo.userOrder!!.tip)
            basketPriceSummaryRowItemList.add(BasketPriceSummaryRowItem("Tip", orderPrice, false))
            numberFormat = NumberFormat.getCurrencyInstance(basketInfo.venue!!.venueLocale)
            orderPrice = numberFormat.format(basketInfo.userOrder!!.grandTotal)
            basketPriceSummaryRowItemList.add(BasketPriceSummaryRowItem("Total Cost", orderPrice, true))
            return basketPriceSummaryRowItemList
        }

        /**
         * Get the subtotal: the basket total minus all taxes, never below zero.
         *
         * @param userOrder
         * @return
         */
        fun getSubTotal(userOrder: Basket): Double {
            var tax = 0.0
            if (userOrder.taxesList != null && !userOrder.taxesList.isEmpty()) {
                for (taxItem in userOrder.taxesList) {
                    tax += taxItem.taxAmount
                }
            }
            // Clamped at zero. For example, a basket total of 10.00 with taxes of 1.50 and 0.50
            // gives 8.00, and taxes of 12.00 on the same basket give 0.0.
            return java.lang.Math.max(userOrder.basketTotal - tax, 0.0)
        }
    }
}
