/*
 * The kinds of custom deep link; the parser maps a link's host onto these names.
 */
package com.alnomex.deeplink.customdeeplink

/**
 * What a custom deep link asks for.
 */
enum class CustomDeepLinkType {
    VENUE,
    MENU_ORDER,
    CLICK_AND_COLLECT,
    DELIVERY_TO_LOCATION,
    PAY_MY_BILL
}
