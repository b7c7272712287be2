/*
 * Builds the error title and message shown when a loyalty card cannot be linked or created, naming
 * the card with the styled phrase.
 */
package com.alnomex.loyalty

import com.alnomex.stylehelper.StyleHelperStyleKeys

class LoyaltyHelper {
    companion object {
        /**
         * true gives "<phrase> not linked" and false gives "<phrase> not created".
         */
        fun getEnrollLoyaltyErrorTitle(isLinking: Boolean): String =
            "${StyleHelperStyleKeys.loyaltyCardPhrase} not ${if (isLinking) "linked" else "created"}"

        fun getEnrollLoyaltyErrorMessage(isLinking: Boolean): String =
            "Your ${StyleHelperStyleKeys.loyaltyCardPhrase} could not be ${if (isLinking) "linked" else "created"}. Please try again later."
    }
}
