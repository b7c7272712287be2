package com.alnomex.loyalty

class LoyaltyHelper {
    companion object {
        fun getEnrollLoyaltyErrorTitle(isLinking: Boolean): String {
            TODO("Loyalty card selection screen")
        }

        fun getEnrollLoyaltyErrorMessage(isLinking: Boolean): String {
            TODO("Loyalty card selection screen")
        }
    }
}
