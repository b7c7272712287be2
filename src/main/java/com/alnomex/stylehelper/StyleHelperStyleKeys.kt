/*
 * Reads style values back from the app's shared preferences, fetched again from the current
 * Accessor's context on each access. The phrases go through string(), which returns the stored
 * value or a built-in default. The colour and open-app-with getters are null when nothing is
 * stored, and the flags default to false.
 */
package com.alnomex.stylehelper

import android.content.SharedPreferences
import com.xibis.model.Accessor
import com.xibis.txdvenues.prefs.Preferences

/**
 * The style values that StyleHelperJSON stores, read back under the same keys, with the app's
 * defaults where the style gives none.
 */
class StyleHelperStyleKeys {
    companion object {
        private val prefs: SharedPreferences
            get() = Preferences.getApplicationSharedPreferences(Accessor.getCurrent().context)

        private fun string(key: String, default: String): String = prefs.getString(key, null) ?: default

        /**
         * Typed as nullable, although string() always returns a value.
         */
        val globalVenuePhrase: String?
            get() = string("GlobalVenuePhraseKey", "Venue")
        val salesAreaPhrase: String?
            get() = string("salesAreaPhrase", "Area")
        val tablePhrase: String
            get() = string("tablePhrase", "Table")
        val roomPhrase: String?
            get() = string("globalRoomPhraseKey", "Room")
        /**
         * Null when no style stored one. In OpenAppAsType.sortVenues a null matches no choice, so
         * no venue is picked.
         */
        val openAppWithDefaultSetting: String?
            get() = prefs.getString("GlobalOpenAppWithDefaultSettingKey", null)
        val buttonBackgroundColor: String?
            get() = prefs.getString("ButtonBackgroundColorKey", null)

        /**
         * Raw strings, which the caller turns into colours.
         */
        fun getToolbarBackgroundColor(): String? = prefs.getString("ToolbarBackgroundColorKey", null)
        fun getToolbarItemTintColor(): String? = prefs.getString("ToolbarTintColorKey", null)
        fun getShouldDisplayDailyCalorieAllowancePhraseOnMenu(): Boolean = prefs.getBoolean("shouldDisplayDailyCalorieAllowancePhraseOnMenuKey", false)
        fun getCaloriesAllowancePhraseText(): String = string("caloriesAllowancePhraseTitleKey", "")
        fun isSplitWithPayPalVisible(): Boolean = prefs.getBoolean("splitPaypalVisible", false)
        fun isFilteringSupportEnable(): Boolean = prefs.getBoolean("supportsFiltering", false)
        /**
         * Both filtering flags stay false until a style stores them.
         */
        fun isVenueFilteringSupportEnable(): Boolean = prefs.getBoolean("supportsVenueFiltering", false)

        val delivery2LocationOrderInformationPhrasePhrase: String
            get() = string("AdditionalInformationorderInformationPhrase", "Order Information")
        val delivery2LocationAdditionalInfoTitle: String
            get() = string("AdditionalInformationTitleKey", "")
        val delivery2LocationAdditionalInfoSubtitle: String
            get() = string("AdditionalInformationSubtitleKey", "")
        val delivery2LocationAdditionalInfoSupportText: String
            get() = string("AdditionalInformationSupportKey", "")
        val addLoyaltyCardImageUrl: String
            get() = string("AddLoyaltyCardImageUrl", "")
        /**
         * getBoolean throws if the key holds a value of another type.
         */
        val loyaltySignUpAutomatically: Boolean
            get() = prefs.getBoolean("loyaltySignUpAutomaticallyKey", false)
        val loyaltyCardPhrase: String
            get() = string("loyaltyCardPhraseKey", "Loyalty Card")
        val loyaltyCardArticlePhrase: String
            get() = string("loyaltyCardPhraseArticleKey", "a loyalty card")
    }
}
