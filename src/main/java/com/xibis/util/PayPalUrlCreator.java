package com.xibis.util;

/**
 * Builds the PayPal link for splitting an order's bill.
 */
public class PayPalUrlCreator {

    public static String createUrlSplitPayPal(String urlTemplate, String amount, String venueName, String currencyCode, String note) {
        throw new UnsupportedOperationException("TODO(Previous orders: order details and reorder)");
    }
}
