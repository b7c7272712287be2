/*
 * Fills a split-bill link template with URL-encoded values.
 */
package com.xibis.util;

import android.net.Uri;

/**
 * Builds the PayPal link for splitting an order's bill.
 */
public class PayPalUrlCreator {

    public static String createUrlSplitPayPal(String urlTemplate, String amount, String venueName, String currencyCode, String note) {
        // The template needs four %s slots, in the order amount, venue name, currency code, note;
        // encoding turns "The Bar" into "The%20Bar" so spaces cannot break the link.
        return String.format(urlTemplate, Uri.encode(amount), Uri.encode(venueName), Uri.encode(currencyCode), Uri.encode(note));
    }
}
