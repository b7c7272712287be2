package com.alnomex.deeplink.customdeeplink

/**
 * Reads custom deep links into CustomDeepLink.
 */
class CustomDepLinkParserHelper {
    companion object {
        const val CUSTOM_DEEPLINK_INTENT = "CUSTOM_DEEPLINK_INTENT"

        fun isVenueMissingServiceCustomDeeplink(customDeepLink: CustomDeepLink): Boolean {
            TODO("Custom deep links: from the link to the prompt and the next step")
        }
    }
}
