/*
 * Turns a custom deep-link Uri into a CustomDeepLink and recognises links that open a venue
 * without naming a service.
 */
package com.alnomex.deeplink.customdeeplink

import android.net.Uri
import java.util.Locale

/**
 * Reads custom deep links into CustomDeepLink. A link reads
 * iorder://<type>?venueId=1&salesAreaId=11&serviceId=1&tableId=5, <type> being a CustomDeepLinkType
 * in lower case; each parameter may be left out.
 */
class CustomDepLinkParserHelper {
    companion object {
        const val CUSTOM_DEEPLINK_INTENT = "CUSTOM_DEEPLINK_INTENT"

        fun parseCustomDeepLink(uri: Uri) = CustomDeepLink(
            CustomDeepLinkType.valueOf(uri.host!!.uppercase(Locale.ROOT)),
            uri.getQueryParameter("venueId")?.toLongOrNull(),
            uri.getQueryParameter("salesAreaId")?.toLongOrNull(),
            uri.getQueryParameter("serviceId")?.toIntOrNull(),
            uri.getQueryParameter("tableId")
        )

        /** A link that only opens a venue, with no service to order through: it asks nothing. */
        fun isVenueMissingServiceCustomDeeplink(customDeepLink: CustomDeepLink): Boolean {
            return customDeepLink.customDeepLinkType == CustomDeepLinkType.VENUE && customDeepLink.serviceId == null
        }
    }
}
