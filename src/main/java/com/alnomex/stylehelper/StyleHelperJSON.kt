/*
 * Turns the style section of a server response into individual SharedPreferences entries, and
 * starts the request that fetches that response. parseJsonStyle is the entry point. It reads the
 * style object and hands each named child object to its own handler inside a separate try/catch.
 * Every handler writes through the same Editor, mostly via the string, boolean and int helpers:
 * these store a value when its JSON key is present and remove the preference when the key is
 * absent or unreadable. Some sections clear their keys when they are missing, while others keep
 * earlier values, so the stored state depends on which sections past responses carried. getStyle
 * records the listener in shared companion state and passes a StyleCallBack to the client.
 */
package com.alnomex.stylehelper

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.txd.api.callback.ApiCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.data.Basket
import com.xibis.model.Accessor
import com.xibis.txdvenues.CoreActivity
import com.xibis.txdvenues.TXDApplication
import com.xibis.txdvenues.prefs.ObscuredSharedPreferences
import com.xibis.txdvenues.prefs.Preferences
import com.xibis.util.Util
import com.alnomex.logs.FilteringLogsType
import com.alnomex.logs.FirebaseAnalyticsLogs
import com.alnomex.util.ApiParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state. All behaviour lives in the companion object, and the secondary
 * constructor only fills the shared preferences field.
 */
class StyleHelperJSON() {

    /**
     * Completion callback that getStyle keeps and also passes to StyleCallBack. Both parameters
     * are nullable, so an implementation has to check which one carries the outcome.
     */
    interface OnStyleFinderCompletionListener {
        fun onStyleFinderCompletionListener(pJSONObject: JSONObject?, error: ApiError?)
    }

    /**
     * Fills the shared _prefs only while it is still null, so the first Context used to construct
     * an instance decides the wrapped preferences until setPreferences replaces them. If building
     * the wrapper fails, the exception is printed and _prefs stays null, so a later construction
     * tries again.
     */
    constructor(context: Context) : this() {
        if (_prefs == null) {
            try {
                _prefs = ObscuredSharedPreferences(context, Preferences.getApplicationSharedPreferences(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {

        /**
         * Listener from the most recent getStyle call. It lives in the companion, so a second call
         * replaces the first listener for every caller.
         */
        private var _listener: OnStyleFinderCompletionListener? = null

        /**
         * Preferences wrapper shared by all instances. Only the Context constructor and
         * setPreferences assign it.
         */
        private var _prefs: ObscuredSharedPreferences? = null

        /**
         * Replaces the shared wrapper unconditionally, null included. After a null, the next
         * Context constructor builds a new wrapper.
         */
        fun setPreferences(preferences: ObscuredSharedPreferences?) {
            _prefs = preferences
        }

        /**
         * Downloads an image synchronously and wraps it as a drawable. Android rejects network
         * access on the main thread, so callers need to invoke this from a background thread. It
         * returns null after a malformed URL or an I/O failure.
         */
        fun from(pContext: Context, pUrl: String?): Drawable? {
            try {
                // A null pUrl, or text without a known protocol, makes the URL constructor throw
                // MalformedURLException. The outer catch handles that, and the method then returns
                // null.
                val url = URL(pUrl)
                var urlConnection: HttpURLConnection? = null
                try {
                    // The cast holds for http and https URLs. Any other scheme yields a different
                    // connection class, and the resulting ClassCastException is not one of the
                    // caught types.
                    urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.connect()
                    // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                    // image, and that null is wrapped in the drawable instead of making this
                    // method return null. The finally block still runs after this return value is
                    // built.
                    return BitmapDrawable(pContext.resources, BitmapFactory.decodeStream(urlConnection.inputStream))
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    // Runs on every path, including the successful return, so the connection is
                    // released only after decoding has consumed the stream.
                    urlConnection?.disconnect()
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            // Reached only after a MalformedURLException or an IOException was caught and printed.
            return null
        }

        /**
         * Sets the global marker url
         * @param pEditor
         * @param pGlobalMarkerUrl
         */
        fun setGlobalMarkerUrl(pEditor: SharedPreferences.Editor, pGlobalMarkerUrl: String?) {
            // commit writes synchronously and also flushes any other change still pending on this
            // editor. Passing null to putString is treated by SharedPreferences as removing the
            // key, so a null marker URL clears the entry.
            pEditor.putString("GlobalMarkerUrlKey", pGlobalMarkerUrl).commit()
        }

        /**
         * Mirrors one JSON field into preferences: a present key stores the value, an absent key
         * removes the entry. The optional default only reaches optString once the key is known to
         * exist, so a missing key still removes the entry rather than storing the default. For
         * example, a resetPasswordButton object without title removes LoginResetPasswordButton
         * instead of writing the Reset Password text.
         */
        fun saveStringStyleValue(json: JSONObject, keyValue: String, pEditor: SharedPreferences.Editor, editorKey: String?, optStringKeyValue: String? = null) {
            if (json.has(keyValue)) {
                try {
                    if (optStringKeyValue != null) {
                        pEditor.putString(editorKey, json.optString(keyValue, optStringKeyValue)).commit()
                    } else {
                        // org.json getString converts numbers and booleans to text. A fontSize of
                        // 14 sent through this helper is therefore stored as the string "14" and
                        // must be read back with getString.
                        pEditor.putString(editorKey, json.getString(keyValue)).commit()
                    }
                } catch (e: JSONException) {
                    // A JSONException drops the key, so no value from an earlier response survives
                    // a read failure.
                    pEditor.remove(editorKey).commit()
                    e.printStackTrace()
                }

            } else {
                // A missing JSON key also removes the stored entry, so a response that stops
                // sending a field clears it.
                pEditor.remove(editorKey).commit()
            }
        }

        /**
         * Same store-or-remove rule for booleans, with the conversion left to Util.getBool. Only a
         * JSONException caught here turns into removal; any other exception goes to the caller.
         */
        fun saveBooleanStyleValue(json: JSONObject, keyValue: String?, pEditor: SharedPreferences.Editor, editorKey: String?) {
            if (json.has(keyValue)) {
                try {
                    pEditor.putBoolean(editorKey, Util.getBool(json, keyValue)).commit()
                } catch (e: JSONException) {
                    pEditor.remove(editorKey).commit()
                    e.printStackTrace()
                }

            } else {
                pEditor.remove(editorKey).commit()
            }
        }

        /**
         * org.json getInt accepts numbers and numeric strings, so 12 and "12" both store 12, and
         * 12.7 is truncated to 12. A value such as "large" throws, and the key is then removed.
         */
        fun saveIntStyleValue(json: JSONObject, keyValue: String?, pEditor: SharedPreferences.Editor, editorKey: String?) {
            if (json.has(keyValue)) {
                try {
                    pEditor.putInt(editorKey, json.getInt(keyValue)).commit()
                } catch (e: JSONException) {
                    pEditor.remove(editorKey).commit()
                    e.printStackTrace()
                }

            } else {
                pEditor.remove(editorKey).commit()
            }
        }

        /**
         * Clears the four banner corner radii as one group. The home handler calls this whenever
         * it could not store a full set of four.
         */
        private fun removeCornersKeys(pEditor: SharedPreferences.Editor) {
            pEditor.remove("BannerCornerRadiusTopLeftKey").commit()
            pEditor.remove("BannerCornerRadiusTopRightKey").commit()
            pEditor.remove("BannerCornerRadiusBottomRightKey").commit()
            pEditor.remove("BannerCornerRadiusBottomLeftKey").commit()
        }

        /**
         * Clears the banner shadow offsets, opacity and colour under the same key names the home
         * handler writes them with.
         */
        private fun removeShadowKeys(pEditor: SharedPreferences.Editor) {
            pEditor.remove("BannerShadowOffsetXKey").commit()
            pEditor.remove("BannerShadowOffseYtKey").commit()
            pEditor.remove("BannerShadowOpacityKey").commit()
            pEditor.remove("BannerShadowColorKey").commit()
        }

        /**
         * Resets everything the home handler can write. It is used when home is null, when the
         * style has no home node, or when the home handler throws.
         */
        private fun removeAllHomeBannersKeys(pEditor: SharedPreferences.Editor) {
            removeCornersKeys(pEditor)
            removeShadowKeys(pEditor)
            pEditor.remove("HomeShouldShowHeaderKey").commit()
            pEditor.remove("HomeShouldShowFooterKey").commit()
            pEditor.remove("HomeBackgroundImageURLKey").commit()
            pEditor.remove("BannerSpacingKey").commit()
        }

        /**
         * Removes every charge-to-room entry, including the room-selector group, for a null node
         * or a style without chargeToRoom.
         */
        private fun removeAllChargeToRoomStyles(pEditor: SharedPreferences.Editor) {
            removeChargeToRoomRoomSelectorStyles(pEditor)
            pEditor.remove("chargeToRoomButtonTitleKey").commit()
            pEditor.remove("chargeToRoomShouldPrefixRoomPhraseKey").commit()
            pEditor.remove("chargeToRoomFolioSelectorSupportingTextKey").commit()
            pEditor.remove("chargeToRoomFolioSelectorShowFolioBalanceKey").commit()
        }

        /**
         * Removes the six room-selector entries. onHandleChargeToRoom uses it when roomSelector is
         * missing, and removeAllChargeToRoomStyles includes it.
         */
        private fun removeChargeToRoomRoomSelectorStyles(pEditor: SharedPreferences.Editor) {
            pEditor.remove("chargeToRoomRoomSelectorTitleKey").commit()
            pEditor.remove("chargeToRoomRoomSelectorSubtitleKey").commit()
            pEditor.remove("chargeToRoomRoomSelectorGuestNamePhraseKey").commit()
            pEditor.remove("chargeToRoomRoomSelectorRoomNumberPhraseKey").commit()
            pEditor.remove("chargeToRoomRoomSelectorSupportingTextKey").commit()
            pEditor.remove("chargeToRoomRoomSelectorButtonTitleKey").commit()
        }

        /**
         * Unlike most handlers, each part here sits in its own try block. A bad background image
         * therefore does not stop the banner values, and the failure branches remove the keys they
         * were meant to write.
         */
        fun handleHomeStyleFromJSONObject(home: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (home == null) {
                removeAllHomeBannersKeys(pEditor)
                return
            }

            // showHeader and showFooter follow the store-or-remove rule of saveBooleanStyleValue.
            saveBooleanStyleValue(home, "showHeader", pEditor, "HomeShouldShowHeaderKey")

            saveBooleanStyleValue(home, "showFooter", pEditor, "HomeShouldShowFooterKey")

            try {
                // The is JSONArray test sends an object or string background to the removal branch
                // instead of letting getJSONArray throw.
                if (home.has("backgroundImage") && home.get("backgroundImage") is JSONArray) {
                    val backgroundImages = Util.arrayJSONToList(home.getJSONArray("backgroundImage"))
                    // getImageUrl returns null when no entry names a recognised device, and
                    // putString with null removes the key. An array without a giraffe, retina or
                    // normal entry therefore clears the background.
                    pEditor.putString("HomeBackgroundImageURLKey", getImageUrl(backgroundImages!!)).commit()
                } else {
                    pEditor.remove("HomeBackgroundImageURLKey").commit()
                }
            } catch (ex: Exception) {
                pEditor.remove("HomeBackgroundImageURLKey").commit()
                Log.e("TXD/API", ex.message!!)
            }


            try {
                // When banners is missing or not an object, nothing in this block runs, so
                // BannerSpacingKey keeps whatever an earlier response stored.
                if (home.has("banners") && home.get("banners") is JSONObject) {
                    val banner = home.getJSONObject("banners")

                    // optInt falls back to 0 when verticalSpacing exists but cannot be read as a
                    // number. A value such as "wide" stores 0 rather than removing the key.
                    if (banner.has("verticalSpacing"))
                    // Saving vertical spacing key
                        pEditor.putInt("BannerSpacingKey", banner.optInt("verticalSpacing", 0)).commit()

                    else
                        pEditor.remove("BannerSpacingKey").commit()
                }
            } catch (ex: Exception) {
                Log.e("TXD/API", ex.message!!)
                pEditor.remove("BannerSpacingKey").commit()
            }

            // Records whether all four radii were written. The check after the try clears them on
            // every other outcome, including a missing banners node, a wrong type or an exception.
            var cornersSaved = false
            try {
                // Corner radius...
                if (home.has("banners") && home.get("banners") is JSONObject) {
                    val banner = home.getJSONObject("banners")
                    if (banner.has("cornerRadius") && banner.get("cornerRadius") is JSONArray) {
                        // getJSONArray is safe from type errors here because of the JSONArray
                        // check above, and only a converted list of exactly four values is
                        // accepted.
                        val cornerRadiuses = Util.arrayJSONToListInteger(banner.getJSONArray("cornerRadius"))
                        // Radii run clockwise from the top left. [8, 8, 0, 0] stores 8 for both
                        // top corners and 0 for both bottom corners; a list of three or five
                        // values stores nothing, and the keys are cleared afterwards.
                        if (cornerRadiuses!!.size == 4) {
                            pEditor.putInt("BannerCornerRadiusTopLeftKey", cornerRadiuses[0]).commit()
                            pEditor.putInt("BannerCornerRadiusTopRightKey", cornerRadiuses[1]).commit()
                            pEditor.putInt("BannerCornerRadiusBottomRightKey", cornerRadiuses[2]).commit()
                            pEditor.putInt("BannerCornerRadiusBottomLeftKey", cornerRadiuses[3]).commit()
                            cornersSaved = true
                        }
                    }
                }
            } catch (ex: Exception) {
                Log.e("TXD/API", ex.message!!)
            }

            // Remove the corner keys when they were not saved...
            if (!cornersSaved) {
                removeCornersKeys(pEditor)
            }

            // Shadow Properties...
            try {
                // A missing banners node leaves all shadow keys untouched. A banners object
                // without a shadow object clears them through removeShadowKeys.
                if (home.has("banners") && home.get("banners") is JSONObject) {
                    val banner = home.getJSONObject("banners")
                    if (banner.has("shadow") && banner.get("shadow") is JSONObject) {
                        val shadow = banner.getJSONObject("shadow")

                        // Colour, opacity and offset each have their own try, so an unreadable
                        // opacity still lets colour and offset be saved.
                        try {
                            // Saving shadow colour details...
                            if (shadow.has("color")) {
                                val shadowColor = shadow.getString("color")
                                pEditor.putString("BannerShadowColorKey", shadowColor).commit()
                            } else
                                pEditor.remove("BannerShadowColorKey").commit()

                        } catch (ex: Exception) {
                            Log.e("TXD/API", ex.message!!)
                            pEditor.remove("BannerShadowColorKey").commit()
                        }

                        try {
                            // Opacity value
                            if (shadow.has("opacity"))
                                // getDouble accepts a number or a numeric string, so 0.35 and
                                // "0.35" both store 0.35f. Text that is not a number throws, and
                                // the key is removed.
                                pEditor.putFloat("BannerShadowOpacityKey", shadow.getDouble("opacity").toFloat()).commit()
                            else
                                pEditor.remove("BannerShadowOpacityKey").commit()

                        } catch (ex: Exception) {
                            Log.e("TXD/API", ex.message!!)
                            pEditor.remove("BannerShadowOpacityKey").commit()
                        }

                        try {
                            // Saving offset keys...
                            if (shadow.has("offset")) {
                                // getJSONArray throws when offset is present but not an array. The
                                // catch below logs it, and control then reaches the removal of
                                // both offset keys.
                                val offset = Util.arrayJSONToListInteger(shadow.getJSONArray("offset"))
                                // An offset of [2, 4] stores 2 for X and 4 for Y. Any other length
                                // falls through to the removal below.
                                if (offset!!.size == 2) {
                                    pEditor.putInt("BannerShadowOffsetXKey", offset[0]).commit()
                                    pEditor.putInt("BannerShadowOffseYtKey", offset[1]).commit()
                                    // This return leaves the whole home handler, not only the
                                    // offset block. It works only because offset handling is the
                                    // last step; code added after the shadow block would be
                                    // skipped whenever an offset is saved.
                                    return
                                }
                            }
                        } catch (ex: Exception) {
                            Log.e("TXD/API", ex.message!!)
                        }

                        // Reached only when the offset was not saved...
                        pEditor.remove("BannerShadowOffsetXKey").commit()
                        pEditor.remove("BannerShadowOffseYtKey").commit()
                    } else removeShadowKeys(pEditor) // Removing shadow keys...
                }
            } catch (ex: Exception) {
                Log.e("TXD/API", ex.message!!)
            }

        }

        /**
         * A null node changes nothing. The title and the thumbnail border colour follow
         * store-or-remove.
         */
        fun handleBrowseVenuesStyleFromJSONObject(browseVenues: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (browseVenues == null) {
                return
            }
            saveStringStyleValue(browseVenues, "title", pEditor, "BrowseVenuesTitleKey")
            // Both flags are written on every call with whatever Util.getBool yields, so they are
            // replaced even when their JSON keys are absent.
            pEditor.putBoolean("BrowseVenuesShowCountrySelectorKey", Util.getBool(browseVenues, "showCountrySelector")).commit()
            pEditor.putBoolean("BrowseVenuesUseVisualDisplayStyleKey", Util.getBool(browseVenues, "useVisualDisplayStyle")).commit()
            saveStringStyleValue(browseVenues, "venueThumbnailBorderColor", pEditor, "venueThumbnailBorderColor")

            // Grouping entries are touched only when grouping is an object. Otherwise the stored
            // grouping settings stay as earlier responses left them.
            if (browseVenues.has("grouping") && browseVenues.get("grouping") is JSONObject) {
                val grouping = browseVenues.getJSONObject("grouping")
                pEditor.putBoolean("BrowseVenuesUseGroupingKey", Util.getBool(grouping, "useGrouping")).commit()
                // This flag is written only when its key is present and is never removed here.
                // useGrouping, by contrast, is written unconditionally inside this block.
                if (grouping.has("showComingSoonVenuesFirst")) {
                    pEditor.putBoolean("BrowseVenuesShowComingSoonVenuesFirstKey", Util.getBool(grouping, "showComingSoonVenuesFirst")).commit()
                }
                saveStringStyleValue(grouping, "groupBy", pEditor, "BrowseVenuesGroupByKey")
            }
        }

        /**
         * Stores only the happy-hours phrase, under store-or-remove. A null node leaves it
         * unchanged.
         */
        private fun handleOpeningTimesStyleFromJSONObject(openingTimes: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (openingTimes == null) {
                return
            }

            // Happy Hours Phrase
            saveStringStyleValue(openingTimes, "happyHoursPhrase", pEditor, "OpeningTimesHappyHourPhraseKey")
        }

        /**
         * Each sub-object clears its own entries when it is missing or not an object. Once this
         * runs, all three delete-account entries follow the current response.
         */
        fun handleDeleteAccountStyleFromJSONObject(deleteAccount: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (deleteAccount == null) {
                return
            }

            // The prompt contributes only supportingText. The confirmation object below
            // contributes a title and its own supportingText.
            if (deleteAccount.has("prompt") && deleteAccount.get("prompt") is JSONObject) {
                val prompt = deleteAccount.getJSONObject("prompt")
                saveStringStyleValue(prompt, "supportingText", pEditor, "DeleteAccountSupportTextPhraseKey")
            } else pEditor.remove("DeleteAccountSupportTextPhraseKey").commit()

            if (deleteAccount.has("confirmation") && deleteAccount.get("confirmation") is JSONObject) {
                val confirmation = deleteAccount.getJSONObject("confirmation")
                saveStringStyleValue(confirmation, "title", pEditor, "DeleteAccountConfirmationTitlePhraseKey")
                saveStringStyleValue(confirmation, "supportingText", pEditor, "DeleteAccountConfirmationSupportTextPhraseKey")
            } else {
                pEditor.remove("DeleteAccountConfirmationTitlePhraseKey").commit()
                pEditor.remove("DeleteAccountConfirmationSupportTextPhraseKey").commit()
            }
        }

        /**
         * A null node clears both update phrases. Otherwise each phrase follows store-or-remove.
         */
        fun handleAppUgradeStyleFromJSONObject(appUpgrade: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (appUpgrade != null) {
                saveStringStyleValue(appUpgrade, "forcedUpdatePhrase", pEditor, "forcedUpdatePhrase")
                saveStringStyleValue(appUpgrade, "encouragedUpdatePhrase", pEditor, "encouragedUpdatePhrase")
            } else {
                pEditor.remove("forcedUpdatePhrase").commit()
                pEditor.remove("encouragedUpdatePhrase").commit()
            }

        }

        /**
         * For a non-null node, splitPaypalVisible is written from Util.getBool on every call,
         * while the two text entries follow store-or-remove.
         */
        fun handleMyOrderScreenStyleFromJSONObject(splitOrder: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (splitOrder != null) {
                pEditor.putBoolean("splitPaypalVisible", Util.getBool(splitOrder, "splitPaypalVisible")).commit()
                saveStringStyleValue(splitOrder, "splitPaypalDescriptionText", pEditor, "splitPaypalDescriptionText")
                saveStringStyleValue(splitOrder, "clickAndCollectMyOrdersPrefix", pEditor, "clickAndCollectMyOrdersPrefix")                
            } else {
                pEditor.remove("splitPaypalVisible").commit()
                pEditor.remove("clickAndCollectMyOrdersPrefix").commit()
            }

        }

        /**
         * Writes three texts under AdditionalInformation keys. A null node changes nothing, and
         * parseJsonStyle has no removal branch for this section.
         */
        private fun handleAdditionalInformationStyleFromJSONObject(additionalInformation: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (additionalInformation == null) {
                return
            }
            saveStringStyleValue(additionalInformation, "headline", pEditor, "AdditionalInformationTitleKey")
            saveStringStyleValue(additionalInformation, "subtitle", pEditor, "AdditionalInformationSubtitleKey")
            saveStringStyleValue(additionalInformation, "supportingText", pEditor, "AdditionalInformationSupportKey")
        }

        /**
         * Stores the two delivery phrases under AdditionalInformation-prefixed keys. Removal when
         * the section is absent happens in parseJsonStyle, not here.
         */
        private fun handleDeliveryToLocationStyleFromJSONObject(deliveryToLocation: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (deliveryToLocation == null) {
                return
            }
            saveStringStyleValue(deliveryToLocation, "deliveryTimePhrase", pEditor, "AdditionalInformationdeliveryTimePhrase")
            saveStringStyleValue(deliveryToLocation, "orderInformationPhrase", pEditor, "AdditionalInformationorderInformationPhrase")
        }

        /**
         * Writes ordering texts and flags, including several nested objects. Nested objects are
         * visited only when present as objects, so when one disappears its entries keep earlier
         * values, while top-level fields follow store-or-remove. Any exception escaping a step
         * ends the method, leaving later fields at their old values.
         */
        fun handleOrderingStyleFromJSONObject(ordering: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (ordering == null) {
                return
            }
            saveStringStyleValue(ordering, "shareOrderPhrase", pEditor, "shareOrderPhrase")
            saveStringStyleValue(ordering, "orderingUnavailablePhrase", pEditor, "orderingUnavailablePhrase")
            saveStringStyleValue(ordering, "vaultedPaymentPhrase", pEditor, "vaultedPaymentPhrase")
            saveStringStyleValue(ordering, "locationKnownPhrase", pEditor, "locationKnownPhrase")
            saveStringStyleValue(ordering, "locationUnknownPhrase", pEditor, "locationUnknownPhrase")

            // The horizontal menu entries come from an optional object. fontSize values here go
            // through saveStringStyleValue, so they are stored as text even though their key names
            // end in FontOffsetKey.
            if (ordering.has("horizontalScrollMenu") && ordering.get("horizontalScrollMenu") is JSONObject) {
                val horizontalScrollMenu = ordering.getJSONObject("horizontalScrollMenu")

                saveStringStyleValue(horizontalScrollMenu, "backgroundColor", pEditor, "HorizontalMenuBackgroundColorKey")
                saveStringStyleValue(horizontalScrollMenu, "shadowColor", pEditor, "HorizontalMenuShadowColorKey")
                // normal and selected are independent: one can be updated while the other keeps
                // earlier values.
                if (horizontalScrollMenu.has("normal") && horizontalScrollMenu.get("normal") is JSONObject) {
                    val normal = horizontalScrollMenu.getJSONObject("normal")
                    saveStringStyleValue(normal, "textColor", pEditor, "HorizontalMenuTextColorKey")
                    saveStringStyleValue(normal, "font", pEditor, "HorizontalMenuTitleFontKey")
                    saveStringStyleValue(normal, "textTransformation", pEditor, "HorizontalMenuTitleTextTransformationKey")
                    saveStringStyleValue(normal, "fontSize", pEditor, "HorizontalMenuTitleFontOffsetKey")
                }
                if (horizontalScrollMenu.has("selected") && horizontalScrollMenu.get("selected") is JSONObject) {
                    val selected = horizontalScrollMenu.getJSONObject("selected")
                    saveStringStyleValue(selected, "textColor", pEditor, "HorizontalMenuSelectedTextColorKey")
                    saveStringStyleValue(selected, "indicatorColor", pEditor, "HorizontalMenuSelectedIndicatorColorKey")
                    saveStringStyleValue(selected, "font", pEditor, "HorizontalMenuSelectedTitleFontKey")
                    saveStringStyleValue(selected, "textTransformation", pEditor, "HorizontalMenuSelectedTitleTextTransformationKey")
                    saveStringStyleValue(selected, "fontSize", pEditor, "HorizontalMenuSelectedTitleFontOffsetKey")
                }
            }
            saveStringStyleValue(ordering, "tipSupportingText", pEditor, "tipSupportingText")
            saveStringStyleValue(ordering, "upsellingAcceptButtonText", pEditor, "upsellingAcceptButtonText")
            saveStringStyleValue(ordering, "upsellingDeclineButtonText", pEditor, "upsellingDeclineButtonText")
            if (ordering.has("minAgePrompt") && ordering.get("minAgePrompt") is JSONObject) {
                val minAgePrompt = ordering.getJSONObject("minAgePrompt")
                saveStringStyleValue(minAgePrompt, "backgroundColor", pEditor, "MinAgePromptBackgroundColorKey")
                // textColor is expected to be an object whose normal member holds the colour. A
                // plain string textColor is skipped, and the stored colour stays.
                if (minAgePrompt.has("textColor") && minAgePrompt.get("textColor") is JSONObject) {
                    val textColor = minAgePrompt.getJSONObject("textColor")
                    saveStringStyleValue(textColor, "normal", pEditor, "MinAgePromptTextColorKey")
                }
                saveStringStyleValue(minAgePrompt, "phrase", pEditor, "MinAgePromptPhraseKey")
            }
            saveStringStyleValue(ordering, "vaultedPaymentPhrase", pEditor, "vaultedPaymentPhrase")
            saveStringStyleValue(ordering, "guestCheckoutPhrase", pEditor, "guestCheckoutPhrase")
            saveStringStyleValue(ordering, "additionalInformationUsagePhrase", pEditor, "additionalInformationUsagePhraseKey")
            // supportsGuestCheckout is written on every call from Util.getBool rather than removed
            // when it is missing.
            pEditor.putBoolean("supportsGuestCheckout", Util.getBool(ordering, "supportsGuestCheckout")).commit()

            if (ordering.has("waitTime") && ordering.get("waitTime") is JSONObject) {
                val waitTime = ordering.getJSONObject("waitTime")
                saveStringStyleValue(waitTime, "backgroundColor", pEditor, "WaitTimeBackgroundColorKey")
                if (waitTime.has("textColor") && waitTime.get("textColor") is JSONObject) {
                    val textColor = waitTime.getJSONObject("textColor")
                    saveStringStyleValue(textColor, "normal", pEditor, "WaitTimeTextColorKey")
                }
                saveStringStyleValue(waitTime, "phrase", pEditor, "WaitTimePhraseKey")
                saveStringStyleValue(waitTime, "display", pEditor, "WaitTimeDisplayTypeKey")
            }

            // supportsTip uses the store-or-remove helper. showAllergensButton below, by contrast,
            // is written on every call.
            saveBooleanStyleValue(ordering, "supportsTip", pEditor, "supportsTip")
            saveStringStyleValue(ordering, "tipButtonText", pEditor, "tipButtonText")
            saveStringStyleValue(ordering, "payMyBillSelectorText", pEditor, "payMyBillSelectorText")
            saveStringStyleValue(ordering, "payMyBillBalanceText", pEditor, "payMyBillBalanceText")
            saveStringStyleValue(ordering, "payMyBillTotalText", pEditor, "payMyBillTotalText")
            saveStringStyleValue(ordering, "retrieveMyBillButtonText", pEditor, "retrieveMyBillButtonText")
            saveStringStyleValue(ordering, "payMyBillEnterTablePlaceholder", pEditor, "payMyBillEnterTablePlaceholder")
            saveStringStyleValue(ordering, "payMyBillRemoveServiceChargeText", pEditor, "payMyBillRemoveServiceChargeText")

            pEditor.putBoolean("showAllergensButton", Util.getBool(ordering, "showAllergensButton")).commit()
            saveStringStyleValue(ordering, "allergensTitleLabel", pEditor, "allergensTitleLabel")
            saveStringStyleValue(ordering, "missingAllergensMessage", pEditor, "missingAllergensMessage")
            saveStringStyleValue(ordering, "carveryMessage", pEditor, "carveryMessage")
            saveBooleanStyleValue(ordering, "supportsInMenuReordering", pEditor, "supportsInMenuReordering")
            saveStringStyleValue(ordering, "inMenuReorderPhrase", pEditor, "inMenuReorderPhrase")

            // Sales area texts are stored under key names equal to their JSON names, such as
            // atTableHeadline, and only when salesAreaSelector is an object.
            if (ordering.has("salesAreaSelector") && ordering.get("salesAreaSelector") is JSONObject) {
                val salesAreaSelector = ordering.getJSONObject("salesAreaSelector")
                saveStringStyleValue(salesAreaSelector, "atTableHeadline", pEditor, "atTableHeadline")
                saveStringStyleValue(salesAreaSelector, "atTableSubtitle", pEditor, "atTableSubtitle")
                saveStringStyleValue(salesAreaSelector, "clickAndCollectHeadline", pEditor, "clickAndCollectHeadline")
                saveStringStyleValue(salesAreaSelector, "clickAndCollectSubtitle", pEditor, "clickAndCollectSubtitle")
                saveStringStyleValue(salesAreaSelector, "deliveryToHeadline", pEditor, "deliveryToHeadline")
                saveStringStyleValue(salesAreaSelector, "deliveryToSubtitle", pEditor, "deliveryToSubtitle")
            }
        }

        /**
         * Each of the three text styles is read only when present as an object. fontSize goes
         * through saveStringStyleValue here, so numbers are stored as text, while the card handler
         * stores fontSize as an int. SharedPreferences getInt on a text entry throws
         * ClassCastException, so readers must use the matching getter.
         */
        fun handleTypographyStyleFromJSONObject(typography: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (typography == null) {
                return
            }

            if (typography.has("largeTitle") && typography.get("largeTitle") is JSONObject) {
                val largeTitle = typography.getJSONObject("largeTitle")
                saveStringStyleValue(largeTitle, "font", pEditor, "typographyLargeTitleFont")
                saveStringStyleValue(largeTitle, "fontSize", pEditor, "typographyLargeTitleFontSize")
                saveStringStyleValue(largeTitle, "textColor", pEditor, "typographyLargeTitleTextColor")
                saveStringStyleValue(largeTitle, "textTransformation", pEditor, "typographyLargeTitleTextTransformation")
            }

            if (typography.has("subtitle") && typography.get("subtitle") is JSONObject) {
                val subTitle = typography.getJSONObject("subtitle")
                saveStringStyleValue(subTitle, "font", pEditor, "typographySubitleFont")
                saveStringStyleValue(subTitle, "fontSize", pEditor, "typographySubitleFontSize")
                saveStringStyleValue(subTitle, "textColor", pEditor, "typographySubitleTextColor")
                saveStringStyleValue(subTitle, "textTransformation", pEditor, "typographySubitleTextTransformation")
            }

            if (typography.has("subtitleSubject") && typography.get("subtitleSubject") is JSONObject) {
                val subTitleSubject = typography.getJSONObject("subtitleSubject")
                saveStringStyleValue(subTitleSubject, "font", pEditor, "typographySubitleSubjectFont")
                saveStringStyleValue(subTitleSubject, "fontSize", pEditor, "typographySubitleSubjectFontSize")
                saveStringStyleValue(subTitleSubject, "textColor", pEditor, "typographySubitleSubjectTextColor")
                saveStringStyleValue(subTitleSubject, "textTransformation", pEditor, "typographySubitleSubjectTextTransformation")
            }


        }

        /**
         * The gradient flag and the colours follow store-or-remove. The title and subtitle label
         * styles are handled only when their objects are present.
         */
        fun handleCardStyleFromJSONObject(card: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (card == null) {
                return
            }

            saveBooleanStyleValue(card, "shouldShowGradient", pEditor, "SACardShouldShowGradient")
            saveStringStyleValue(card, "gradientTintColor", pEditor, "SACardGradientTintColor")
            saveStringStyleValue(card, "iconColor", pEditor, "iconColor")

            if (card.has("titleLabel") && card.get("titleLabel") is JSONObject) {
                val titleLabel = card.getJSONObject("titleLabel")
                saveStringStyleValue(titleLabel, "font", pEditor, "SACardTitlefont")
                // saveIntStyleValue stores an int, so 18 and "18" both become 18. A non-numeric
                // value removes the entry.
                saveIntStyleValue(titleLabel, "fontSize", pEditor, "SACardTitlefontSize")
                saveStringStyleValue(titleLabel, "textColor", pEditor, "SACardTitletextColor")
                saveStringStyleValue(titleLabel, "textTransformation", pEditor, "SACardTitletextTransformation")
            }

            if (card.has("subtitleLabel") && card.get("subtitleLabel") is JSONObject) {
                val subtitleLabel = card.getJSONObject("subtitleLabel")
                saveStringStyleValue(subtitleLabel, "font", pEditor, "SACardSubTitlefont")
                saveIntStyleValue(subtitleLabel, "fontSize", pEditor, "SACardSubTitlefontSize")
                saveStringStyleValue(subtitleLabel, "textColor", pEditor, "SACardSubTitletextColor")
                saveStringStyleValue(subtitleLabel, "textTransformation", pEditor, "SACardSubTitletextTransformation")
            }

        }

        /**
         * showAllergenPrompt follows store-or-remove. The per-mode messages are rebuilt only when
         * allergenPrompts is an array: optJSONArray returns null for a missing or non-array value,
         * and every allergenPromptMessage entry then keeps its previous value.
         */
        fun handleAllergenPromptJSONObject(allergenPrompt: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (allergenPrompt == null) {
                return
            }

            saveBooleanStyleValue(allergenPrompt, "showAllergenPrompt", pEditor, "showAllergenPrompt")

            // Making set of prompts to display based on ordermode set
            val allergenPrompts = allergenPrompt.optJSONArray("allergenPrompts")
            // Keyed by order mode id. If two prompts share an id, the later one wins because put
            // replaces the earlier message.
            val promptsMap = HashMap<Int, String>()

            if (allergenPrompts != null) {
                val length = allergenPrompts.length()
                for (i in 0..length - 1) {
                    // getJSONObject and getString throw on a malformed element. Because all writes
                    // come after this loop, such a failure leaves every stored message unchanged,
                    // and the exception reaches the catch in parseJsonStyle.
                    val jsonObject = allergenPrompts.getJSONObject(i)
                    promptsMap.put(ApiParser.parseInt(jsonObject, "orderModeId", -1), jsonObject.getString("message"))
                }

                // Loops over every ordering mode rather than over the prompts, so a mode without a
                // prompt has its stored message removed. For a mode with id 3 and a prompt with
                // orderModeId 3 and message "Ask staff", allergenPromptMessage3 receives "Ask
                // staff".
                for (mode in Basket.EOrderingMode.values()) {
                    val editorKey = "allergenPromptMessage" + mode.getId()
                    // isNullOrEmpty already covers the null test, and together the two checks keep
                    // empty messages out of preferences by removing the key instead.
                    if (promptsMap[mode.getId()] != null && !promptsMap[mode.getId()].isNullOrEmpty()) {
                        pEditor.putString(editorKey, promptsMap[mode.getId()]).commit()
                    } else {
                        pEditor.remove(editorKey).commit()
                    }
                }
            }

        }

        /**
         * Style Helper Addition for Vouchering
         * @param voucher
         * @param pEditor
         */
        fun handleVoucheringFromJSONObject(voucher: JSONObject?, pEditor: SharedPreferences.Editor) {
            // Sub-nodes are checked only with has, so a value that is present but not an object
            // makes getJSONObject throw. That stops the method, and supportsVouchers at the end is
            // skipped. Absent sub-nodes leave their title entries unchanged; full removal happens
            // only in parseJsonStyle when vouchering itself is missing.
            if (voucher == null) {
                return
            }

            if (voucher.has("voucherCallToAction")) {
                val voucherCallToAction = voucher.getJSONObject("voucherCallToAction")
                saveStringStyleValue(voucherCallToAction, "title", pEditor, "VoucheringCallToActionTitle")
            }

            if (voucher.has("voucherSupportingText")) {
                val voucherSupportingText = voucher.getJSONObject("voucherSupportingText")
                saveStringStyleValue(voucherSupportingText, "title", pEditor, "VoucheringSupportingTextTitle")
            }

            if (voucher.has("voucherButton")) {
                val voucherButton = voucher.getJSONObject("voucherButton")
                saveStringStyleValue(voucherButton, "title", pEditor, "VoucheringButtonTitle")
            }

            if (voucher.has("voucherLabel")) {
                val voucherLabel = voucher.getJSONObject("voucherLabel")
                saveStringStyleValue(voucherLabel, "title", pEditor, "VoucheringLabelTitle")
            }
            if (voucher.has("voucherPlaceholder")) {
                val voucherPlaceholder = voucher.getJSONObject("voucherPlaceholder")
                saveStringStyleValue(voucherPlaceholder, "title", pEditor, "VoucheringPlaceHolderTitle")
            }
            // Read last, so it is updated only when every present sub-node above was an object.
            saveBooleanStyleValue(voucher, "supportsVouchers", pEditor, "VoucheringFlagSupported")
        }

        /**
         * Label styles and button titles are read only from nested objects that are present;
         * absent ones keep their stored values. Label font sizes are stored as ints through
         * saveIntStyleValue.
         */
        fun handleLoyaltyCardStyleFromJSONObject(loyaltyCard: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (loyaltyCard == null) {
                return
            }

            if (loyaltyCard.has("cardNameLabel") && loyaltyCard.get("cardNameLabel") is JSONObject) {
                val cardNameLabel = loyaltyCard.getJSONObject("cardNameLabel")
                saveStringStyleValue(cardNameLabel, "font", pEditor, "LoyaltyCardNameLabelFontKey")
                saveStringStyleValue(cardNameLabel, "textTransformation", pEditor, "LoyaltyCardNameLabelTransformationKey")
                saveIntStyleValue(cardNameLabel, "fontSize", pEditor, "LoyaltyCardNameLabelFontOffsetKey")

                // textColor must be an object, and its normal member holds the colour. A string
                // textColor leaves the stored colour in place.
                if (cardNameLabel.has("textColor") && cardNameLabel.get("textColor") is JSONObject) {
                    val textColor = cardNameLabel.getJSONObject("textColor")
                    saveStringStyleValue(textColor, "normal", pEditor, "LoyaltyCardNameLabelTextColorKey")
                }
            }

            if (loyaltyCard.has("cardNumberLabel") && loyaltyCard.get("cardNumberLabel") is JSONObject) {
                val cardNumberLabel = loyaltyCard.getJSONObject("cardNumberLabel")
                saveStringStyleValue(cardNumberLabel, "font", pEditor, "LoyaltyCardNumberLabelFontKey")
                saveStringStyleValue(cardNumberLabel, "textTransformation", pEditor, "LoyaltyCardNumberLabelTransformationKey")
                saveIntStyleValue(cardNumberLabel, "fontSize", pEditor, "LoyaltyCardNumberLabelFontOffsetKey")

                if (cardNumberLabel.has("textColor") && cardNumberLabel.get("textColor") is JSONObject) {
                    val textColor = cardNumberLabel.getJSONObject("textColor")
                    saveStringStyleValue(textColor, "normal", pEditor, "LoyaltyCardNumberLabelTextColorKey")
                }

            }

            if (loyaltyCard.has("viewAccountButton") && loyaltyCard.get("viewAccountButton") is JSONObject) {
                val viewAccountButton = loyaltyCard.getJSONObject("viewAccountButton")
                saveStringStyleValue(viewAccountButton, "title", pEditor, "LoyaltyCardViewAccountButtonTitleKey")

            }

            if (loyaltyCard.has("viewBalanceButton") && loyaltyCard.get("viewBalanceButton") is JSONObject) {
                val viewBalanceButton = loyaltyCard.getJSONObject("viewBalanceButton")
                saveStringStyleValue(viewBalanceButton, "title", pEditor, "LoyaltyCardViewBalanceButtonTitleKey")
            }

            saveStringStyleValue(loyaltyCard, "loyaltyCardPhrase", pEditor, "loyaltyCardPhraseKey")
            saveStringStyleValue(loyaltyCard, "loyaltyCardPhraseArticle", pEditor, "loyaltyCardPhraseArticleKey")
            saveBooleanStyleValue(loyaltyCard, "loyaltySignUpAutomatically", pEditor, "loyaltySignUpAutomaticallyKey")

            saveStringStyleValue(loyaltyCard, "loyaltyRewardPhrase", pEditor, "loyaltyRewardPhrase")
            // The three association flags are written on every call from Util.getBool, so they are
            // replaced even when their keys are absent.
            pEditor.putBoolean("shouldPromptForAssociationPostSignUp", Util.getBool(loyaltyCard, "shouldPromptForAssociationPostSignUp")).commit()
            pEditor.putBoolean("canAssociateLoyaltyCard", Util.getBool(loyaltyCard, "canAssociateLoyaltyCard")).commit()
            pEditor.putBoolean("canDisassociateLoyaltyCard", Util.getBool(loyaltyCard, "canDisassociateLoyaltyCard")).commit()


            // The add-card image, title and description are updated only when addLoyaltyCard is an
            // object. The button title additionally needs a button object inside it.
            if (loyaltyCard.has("addLoyaltyCard") && loyaltyCard.get("addLoyaltyCard") is JSONObject) {
                val addLoyaltyCard = loyaltyCard.getJSONObject("addLoyaltyCard")
                saveStringStyleValue(addLoyaltyCard, "imageURL", pEditor, "AddLoyaltyCardImageUrl")
                saveStringStyleValue(addLoyaltyCard, "title", pEditor, "AddLoyaltyCardTitle")
                saveStringStyleValue(addLoyaltyCard, "description", pEditor, "AddLoyaltyCardDescription")

                if (addLoyaltyCard.has("button") && addLoyaltyCard.get("button") is JSONObject) {
                    val button = addLoyaltyCard.getJSONObject("button")
                    saveStringStyleValue(button, "title", pEditor, "AddLoyaltyCardButtonTitle")
                }
            }

            if (loyaltyCard.has("removeLoyaltyCard") && loyaltyCard.get("removeLoyaltyCard") is JSONObject) {
                val removeLoyaltyCard = loyaltyCard.getJSONObject("removeLoyaltyCard")
                saveStringStyleValue(removeLoyaltyCard, "description", pEditor, "removeLoyaltyCardDescription")
            }

        }

        /**
         * Image tint and the primary and detail text styles are each handled only when their node
         * is an object. Font sizes are stored as ints, and text colours come from the normal
         * member of a textColor object.
         */
        fun handleEmptyViewStyleFromJSONObject(emptyView: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (emptyView == null) {
                return
            }

            if (emptyView.has("image") && emptyView.get("image") is JSONObject) {
                val image = emptyView.getJSONObject("image")
                saveStringStyleValue(image, "tintColor", pEditor, "EmptyViewImageTintColorKey")
            }

            if (emptyView.has("primaryText") && emptyView.get("primaryText") is JSONObject) {
                val primaryText = emptyView.getJSONObject("primaryText")
                saveStringStyleValue(primaryText, "font", pEditor, "EmptyViewPrimaryFontKey")
                saveStringStyleValue(primaryText, "textTransformation", pEditor, "EmptyViewPrimaryTextTransformationKey")
                saveIntStyleValue(primaryText, "fontSize", pEditor, "EmptyViewPrimaryFontOffsetKey")
                if (primaryText.has("textColor") && primaryText.get("textColor") is JSONObject) {
                    val textColor = primaryText.getJSONObject("textColor")
                    saveStringStyleValue(textColor, "normal", pEditor, "EmptyViewPrimaryTextColorKey")
                }
            }

            if (emptyView.has("detailText") && emptyView.get("detailText") is JSONObject) {
                val detailText = emptyView.getJSONObject("detailText")
                saveStringStyleValue(detailText, "font", pEditor, "EmptyViewDetailFontKey")
                saveStringStyleValue(detailText, "textTransformation", pEditor, "EmptyViewDetailTextTransformationKey")
                saveIntStyleValue(detailText, "fontSize", pEditor, "EmptyViewDetailFontOffsetKey")
                if (detailText.has("textColor") && detailText.get("textColor") is JSONObject) {
                    val textColor = detailText.getJSONObject("textColor")
                    saveStringStyleValue(textColor, "normal", pEditor, "EmptyViewDetailTextColorKey")
                }
            }

        }

        /**
         * A null node changes nothing. Text fields and the two filtering flags follow
         * store-or-remove, and the filtering flags use their JSON names as preference keys.
         */
        fun onHandleGlobal(pGlobal: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (pGlobal != null) {
                Log.d("TXD/API", "handling non-null global...")

                saveStringStyleValue(pGlobal, "venuePhrase", pEditor, "GlobalVenuePhraseKey")
                saveStringStyleValue(pGlobal, "openAppTo", pEditor, "GlobalOpenAppWithDefaultSettingKey")

                // optString does not throw for a missing key, so the marker entry is written for
                // every non-null global node, unlike the fields saved through
                // saveStringStyleValue.
                val markerUrl = pGlobal.optString("markerUrl")
                setGlobalMarkerUrl(pEditor, markerUrl)
                iOrderClient.isValidEntity(markerUrl)

                saveStringStyleValue(pGlobal, "tablePhrase", pEditor, "tablePhrase")
                saveStringStyleValue(pGlobal, "venueSalesAreaFormat", pEditor, "venueSalesAreaFormat")
                saveStringStyleValue(pGlobal, "salesAreaPhrase", pEditor, "salesAreaPhrase")
                saveStringStyleValue(pGlobal, "tableRequiresPhrase", pEditor, "tableRequiresPhrase")

                saveBooleanStyleValue(pGlobal, "supportsFiltering", pEditor, "supportsFiltering")
                saveBooleanStyleValue(pGlobal, "supportsVenueFiltering", pEditor, "supportsVenueFiltering")

                saveStringStyleValue(pGlobal, "hotelPhrase", pEditor, "globalHotelPhraseKey")
                saveStringStyleValue(pGlobal, "roomPhrase", pEditor, "globalRoomPhraseKey")
                saveStringStyleValue(pGlobal, "folioPhrase", pEditor, "globalFolioPhraseKey")

            }

        }

        /**
         * A null node removes every charge-to-room entry. Otherwise the title and the prefix flag
         * follow store-or-remove, and each selector group is saved or cleared as a unit.
         */
        fun onHandleChargeToRoom(chargeToRoom: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (chargeToRoom != null) {
                saveStringStyleValue(chargeToRoom, "buttonTitle", pEditor, "chargeToRoomButtonTitleKey")
                saveBooleanStyleValue(chargeToRoom, "shouldPrefixRoomPhrase", pEditor, "chargeToRoomShouldPrefixRoomPhraseKey")

                // Room Selector Styles
                if (chargeToRoom.has("roomSelector")) {
                    // getJSONObject throws when roomSelector is present but not an object. The
                    // exception reaches parseJsonStyle, and the folio selector below is then
                    // skipped.
                    val roomSelector = chargeToRoom.getJSONObject("roomSelector")
                    saveStringStyleValue(roomSelector, "title", pEditor, "chargeToRoomRoomSelectorTitleKey")
                    saveStringStyleValue(roomSelector, "subtitle", pEditor, "chargeToRoomRoomSelectorSubtitleKey")
                    saveStringStyleValue(roomSelector, "guestNamePhrase", pEditor, "chargeToRoomRoomSelectorGuestNamePhraseKey")
                    saveStringStyleValue(roomSelector, "roomNumberPhrase", pEditor, "chargeToRoomRoomSelectorRoomNumberPhraseKey")
                    saveStringStyleValue(roomSelector, "supportingText", pEditor, "chargeToRoomRoomSelectorSupportingTextKey")

                    // The room-selector button title is updated only when button exists. Without
                    // it, the stored title stays rather than being cleared.
                    if (roomSelector.has("button")) {
                        val button = roomSelector.getJSONObject("button")
                        saveStringStyleValue(button, "title", pEditor, "chargeToRoomRoomSelectorButtonTitleKey")
                    }
                } else {
                    removeChargeToRoomRoomSelectorStyles(pEditor)
                }

                // Folio Selector Styles
                if (chargeToRoom.has("folioSelector")) {
                    val folioSelector = chargeToRoom.getJSONObject("folioSelector")
                    saveStringStyleValue(folioSelector, "supportingText", pEditor, "chargeToRoomFolioSelectorSupportingTextKey")
                    saveBooleanStyleValue(folioSelector, "showFolioBalance", pEditor, "chargeToRoomFolioSelectorShowFolioBalanceKey")
                } else {
                    pEditor.remove("chargeToRoomFolioSelectorSupportingTextKey").commit()
                    pEditor.remove("chargeToRoomFolioSelectorShowFolioBalanceKey").commit()
                }
            } else {
                removeAllChargeToRoomStyles(pEditor)
            }
        }

        /**
         * A null node clears both calorie entries. Otherwise each follows store-or-remove.
         */
        fun onHandleCalories(calories: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (calories != null) {
                saveStringStyleValue(calories, "dailyCalorieAllowancePhrase", pEditor, "caloriesAllowancePhraseTitleKey")
                saveBooleanStyleValue(calories, "shouldDisplayDailyCalorieAllowancePhraseOnMenu", pEditor, "shouldDisplayDailyCalorieAllowancePhraseOnMenuKey")
            } else {
                removeCaloriesStyles(pEditor)
            }
        }

        private fun removeCaloriesStyles(pEditor: SharedPreferences.Editor) {
            pEditor.remove("caloriesAllowancePhraseTitleKey").commit()
            pEditor.remove("shouldDisplayDailyCalorieAllowancePhraseOnMenuKey").commit()
        }

        /**
         * A null node changes nothing, and parseJsonStyle has no removal branch for basket, so
         * basket entries persist across responses that leave it out.
         */
        fun handleBasketFromJSONObject(basket: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (basket != null) {

                if (basket.has("confirmOrderButton") && basket.get("confirmOrderButton") is JSONObject) {
                    val confirmOrderButton = basket.getJSONObject("confirmOrderButton")
                    saveStringStyleValue(confirmOrderButton, "title", pEditor, "confirmOrderButtonTitleKey")
                }

                // useLiveBasket is written on every non-null call from Util.getBool.
                pEditor.putBoolean("basketUseLiveBasketKey", Util.getBool(basket, "useLiveBasket")).commit()

                saveStringStyleValue(basket, "forfeitAmountPhrase", pEditor, "forfeitAmountPhrase")

                if (basket.has("paymentSession") && basket.get("paymentSession") is JSONObject) {
                    val paymentSession = basket.getJSONObject("paymentSession")
                    // permittedTime is stored as an int, so 300 and "300" both store 300. It is
                    // updated only when paymentSession is an object.
                    saveIntStyleValue(paymentSession, "permittedTime", pEditor, "basketPaymentSessionPermittedTimeKey")
                }
            }
        }

        /**
         * The normal, selected and product states are each handled only when present as objects.
         * fontSize values go to int entries, and a state that is missing keeps its earlier values.
         */
        fun handleButtonStyleFromJSONObject(button: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (button == null) {
                return
            }

            if (button.has("normal") && button.get("normal") is JSONObject) {
                val normal = button.getJSONObject("normal")
                saveStringStyleValue(normal, "backgroundColor", pEditor, "ButtonBackgroundColorKey")
                saveStringStyleValue(normal, "font", pEditor, "ButtonFontKey")
                saveIntStyleValue(normal, "fontSize", pEditor, "ButtonFontOffsetKey")
                saveStringStyleValue(normal, "buttonTitleColor", pEditor, "ButtonTitleColorKey")
                saveStringStyleValue(normal, "textTransformation", pEditor, "ButtonTextTransformationKey")
            }

            if (button.has("selected") && button.get("selected") is JSONObject) {
                val selected = button.getJSONObject("selected")
                saveStringStyleValue(selected, "backgroundColor", pEditor, "ButtonSelectedBackgroundColorKey")
                saveStringStyleValue(selected, "buttonTitleColor", pEditor, "ButtonSelectedTitleColorKey")
            }

            if (button.has("product") && button.get("product") is JSONObject) {
                val product = button.getJSONObject("product")
                saveStringStyleValue(product, "font", pEditor, "ButtonProductFontKey")
                saveStringStyleValue(product, "textTransformation", pEditor, "ButtonProductTextTransformationKey")
                saveIntStyleValue(product, "fontSize", pEditor, "ButtonProductFontOffsetKey")
            }
        }

        /**
         * font is written twice, first from the top level and then from normal. When normal is an
         * object, the later call decides NotificationFontKey, so a normal object without font
         * removes the top-level font saved just before.
         */
        fun handleNotificationStyleFromJSONObject(notification: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (notification == null) {
                return
            }

            saveStringStyleValue(notification, "backgroundColor", pEditor, "NotificationBackgroundColorKey")
            saveStringStyleValue(notification, "textColor", pEditor, "NotificationTextColorKey")
            saveStringStyleValue(notification, "font", pEditor, "NotificationFontKey")

            // The normal and product font sizes are stored as ints, and a non-numeric size removes
            // the entry.
            if (notification.has("normal") && notification.get("normal") is JSONObject) {
                val normal = notification.getJSONObject("normal")
                saveStringStyleValue(normal, "font", pEditor, "NotificationFontKey")
                saveIntStyleValue(normal, "fontSize", pEditor, "NotificationFontOffsetKey")
                saveStringStyleValue(normal, "textTransformation", pEditor, "NotificationTextTransformationKey")
            }

            if (notification.has("product") && notification.get("product") is JSONObject) {
                val product = notification.getJSONObject("product")
                saveStringStyleValue(product, "font", pEditor, "NotificationProductFontKey")
                saveIntStyleValue(product, "fontSize", pEditor, "NotificationProductFontOffsetKey")
                saveStringStyleValue(product, "textTransformation", pEditor, "NotificationProductTextTransformationKey")
            }
        }

        /**
         * Toolbar colours, fonts and text transformations follow store-or-remove. A null node
         * changes nothing.
         */
        fun handleNavigationBarStyleFromJSONObject(bar: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (bar == null) {
                return
            }

            saveStringStyleValue(bar, "barTintColor", pEditor, "ToolbarBackgroundColorKey")
            saveStringStyleValue(bar, "tintColor", pEditor, "ToolbarTintColorKey")
            saveStringStyleValue(bar, "titleColor", pEditor, "ToolbarTitleColorKey")
            saveStringStyleValue(bar, "titleFont", pEditor, "ToolbarTitleFontKey")
            saveIntStyleValue(bar, "titleFontSize", pEditor, "ToolbarTitleFontOffsetKey")
            // titleFontSize above is stored as an int, but navigationFontSize goes through
            // saveStringStyleValue and is stored as text, so the two offset entries need different
            // getters.
            saveStringStyleValue(bar, "navigationFontSize", pEditor, "ToolbarNavigationFontOffsetKey")
            saveStringStyleValue(bar, "navigationFont", pEditor, "ToolbarNavigationFontKey")
            saveStringStyleValue(bar, "titleTextTransformation", pEditor, "ToolbarTitleTextTransformationKey")
            saveStringStyleValue(bar, "navigationTextTransformation", pEditor, "ToolbarNavigationTextTransformation")
        }

        /**
         * Header, row and view styles are handled only when present as objects. Values missing
         * from those nodes follow store-or-remove, and missing nodes keep earlier values.
         */
        fun handleRearMenuStyleFromJSONObject(rearMenu: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (rearMenu == null) {
                return
            }

            saveStringStyleValue(rearMenu, "userSignUpPhrase", pEditor, "RearMenuSignUpPhraseKey")
            // Accepts the key in both lower and upper case spelling
            if (rearMenu.has("userShowLoyaltyCard"))
                // The lower-case spelling is checked first, so it wins when both are sent. With
                // neither present, the stored flag stays as it was.
                pEditor.putBoolean("RearMenuShouldShowLoyaltyCardKey", Util.getBool(rearMenu, "userShowLoyaltyCard")).commit()
            else if (rearMenu.has("UserShowLoyaltyCard"))
                pEditor.putBoolean("RearMenuShouldShowLoyaltyCardKey", Util.getBool(rearMenu, "UserShowLoyaltyCard")).commit()

            saveStringStyleValue(rearMenu, "userLoyaltyCardPhrase", pEditor, "RearMenuLoyaltyCardPhraseKey")


            if (rearMenu.has("header") && rearMenu.get("header") is JSONObject) {
                val header = rearMenu.getJSONObject("header")
                saveStringStyleValue(header, "backgroundColor", pEditor, "RearMenuHeaderBackgroundColorKey")
                saveStringStyleValue(header, "textColor", pEditor, "RearMenuHeaderTextColorKey")
                saveStringStyleValue(header, "font", pEditor, "RearMenuHeaderTextFontKey")
                saveIntStyleValue(header, "fontSize", pEditor, "RearMenuHeaderTextFontOffsetKey")
                saveStringStyleValue(header, "textTransformation", pEditor, "RearMenuHeaderTextTransformationKey")
            }

            if (rearMenu.has("row") && rearMenu.get("row") is JSONObject) {
                val row = rearMenu.getJSONObject("row")
                saveStringStyleValue(row, "backgroundColor", pEditor, "RearMenuRowBackgroundColorKey")
                saveStringStyleValue(row, "textColor", pEditor, "RearMenuRowTextColorKey")
                saveStringStyleValue(row, "seperatorColor", pEditor, "RearMenuRowSeparatorColorKey")
                saveStringStyleValue(row, "font", pEditor, "RearMenuRowFontKey")
                saveIntStyleValue(row, "fontSize", pEditor, "RearMenuRowFontOffsetKey")
                saveStringStyleValue(row, "textTransformation", pEditor, "RearMenuRowTextTransformationKey")
                saveStringStyleValue(row, "iconTintColor", pEditor, "RearMenuRowIconTintColorKey")
            }

            // Inside view, backgroundImage is read with getJSONArray without a type check. A
            // missing or non-array value therefore throws after the background colour is saved;
            // parseJsonStyle catches it, and the image URL keeps its earlier value.
            if (rearMenu.has("view") && rearMenu.get("view") is JSONObject) {
                val view = rearMenu.getJSONObject("view")

                saveStringStyleValue(view, "backgroundColor", pEditor, "RearMenuBackgroundColorKey")

                // A null from getImageUrl makes putString remove RearMenuBackgroundImageURLKey.
                pEditor.putString("RearMenuBackgroundImageURLKey",
                        getImageUrl(Util.arrayJSONToList(view.getJSONArray("backgroundImage")))).commit()
            }
        }

        /**
         * The header, sub-header, row and accessory view are separate optional objects, and the
         * row holds four nested ones. A missing object keeps its stored values, while fields
         * inside a present one follow store-or-remove.
         */
        fun handleTableViewStyleFromJSONObject(tableView: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (tableView == null) {
                return
            }

            // Header
            if (tableView.has("header") && tableView.get("header") is JSONObject) {
                val header = tableView.getJSONObject("header")
                saveStringStyleValue(header, "font", pEditor, "ListViewHeaderFontKey")
                saveStringStyleValue(header, "textTransformation", pEditor, "ListViewHeaderTitleTextTransformationKey")
                saveIntStyleValue(header, "fontSize", pEditor, "ListViewHeaderFontOffsetKey")
                saveStringStyleValue(header, "textColor", pEditor, "ListViewHeaderTextColorKey")
            }

            // For subHeader
            if (tableView.has("subHeader") && tableView.get("subHeader") is JSONObject) {
                val subHeader = tableView.getJSONObject("subHeader")
                saveStringStyleValue(subHeader, "font", pEditor, "ListViewSubHeaderFontKey")
                saveStringStyleValue(subHeader, "textTransformation", pEditor, "ListViewSubHeaderTitleTextTransformationKey")
                saveIntStyleValue(subHeader, "fontSize", pEditor, "ListViewSubHeaderFontOffsetKey")
                saveStringStyleValue(subHeader, "textColor", pEditor, "ListViewSubHeaderTextColorKey")
            }

            // For Row
            if (tableView.has("row") && tableView.get("row") is JSONObject) {
                val row = tableView.getJSONObject("row")
                saveStringStyleValue(row, "separatorColor", pEditor, "TableViewRowSeparatorColorKey")
                // Primary Text
                if (row.has("primaryText") && row.get("primaryText") is JSONObject) {
                    val primaryText = row.getJSONObject("primaryText")
                    // The normal argument reaches optString only once font is known to exist. A
                    // missing font still removes ListViewRowPrimaryFontKey.
                    saveStringStyleValue(primaryText, "font", pEditor, "ListViewRowPrimaryFontKey", "normal")
                    saveStringStyleValue(primaryText, "textTransformation", pEditor, "ListViewRowPrimaryTextTransformationKey")
                    saveIntStyleValue(primaryText, "fontSize", pEditor, "ListViewRowPrimaryFontOffsetKey")

                    if (primaryText.has("textColor") && primaryText.get("textColor") is JSONObject) {
                        val textColor = primaryText.getJSONObject("textColor")
                        saveStringStyleValue(textColor, "normal", pEditor, "ListViewRowPrimaryTextColorKey")
                        saveStringStyleValue(textColor, "selected", pEditor, "ListViewRowSelectedPrimaryTextColorKey")
                    }
                }

                // Secondary Text
                if (row.has("secondaryText") && row.get("secondaryText") is JSONObject) {
                    val secondaryText = row.getJSONObject("secondaryText")
                    saveStringStyleValue(secondaryText, "font", pEditor, "ListViewRowSecondaryFontKey")
                    saveStringStyleValue(secondaryText, "textTransformation", pEditor, "ListViewRowSecondaryTextTransformationKey")
                    saveIntStyleValue(secondaryText, "fontSize", pEditor, "ListViewRowSecondaryFontOffsetKey")

                    if (secondaryText.has("textColor") && secondaryText.get("textColor") is JSONObject) {
                        val textColor = secondaryText.getJSONObject("textColor")

                        saveStringStyleValue(textColor, "normal", pEditor, "ListViewRowSecondaryTextColorKey")
                        saveStringStyleValue(textColor, "selected", pEditor, "ListViewRowSelectedSecondaryTextColorKey")
                    }
                }

                // Details Text
                if (row.has("detailText") && row.get("detailText") is JSONObject) {
                    val detailText = row.getJSONObject("detailText")
                    saveStringStyleValue(detailText, "font", pEditor, "TableViewRowDetailFontKey")
                    saveStringStyleValue(detailText, "textTransformation", pEditor, "TableViewRowDetailTextTransformationKey")
                    saveIntStyleValue(detailText, "fontSize", pEditor, "TableViewRowDetailFontOffsetKey")

                    if (detailText.has("textColor") && detailText.get("textColor") is JSONObject) {
                        val textColor = detailText.getJSONObject("textColor")
                        saveStringStyleValue(textColor, "normal", pEditor, "TableViewRowDetailTextColorKey")
                        saveStringStyleValue(textColor, "selected", pEditor, "TableViewRowSelectedDetailTextColorKey")
                    }
                }

                // Background Color
                if (row.has("backgroundColor") && row.get("backgroundColor") is JSONObject) {
                    // backgroundColor here is an object with normal, selected and alternative
                    // colours, not a single colour string. A string value skips all three entries.
                    val backgroundColor = row.getJSONObject("backgroundColor")
                    saveStringStyleValue(backgroundColor, "normal", pEditor, "ListViewRowBackgroundColorKey")
                    saveStringStyleValue(backgroundColor, "selected", pEditor, "ListViewRowSelectedBackgroundColorKey")
                    saveStringStyleValue(backgroundColor, "alternative", pEditor, "ListViewRowAlterativeBackgroundColorKey")
                }
            }

            // Accessory View
            if (tableView.has("accessoryView") && tableView.get("accessoryView") is JSONObject) {
                val accessoryView = tableView.getJSONObject("accessoryView")
                saveStringStyleValue(accessoryView, "textColor", pEditor, "TableViewAccessoryViewTextColorKey")
                saveStringStyleValue(accessoryView, "backgroundColor", pEditor, "TableViewAccessoryViewBackgroundColorKey")
            }
        }

        /**
         * The background colour and the error colour follow store-or-remove. fullScreenLayout
         * values are touched only when that object exists.
         */
        fun handleViewStyleFromJSONObject(view: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (view == null) {
                return
            }

            saveStringStyleValue(view, "backgroundColor", pEditor, "ViewBackgroundColorKey")

            if (view.has("backgroundImage") && view.get("backgroundImage") is JSONArray) {
                val backgroundImages = Util.arrayJSONToList(view.getJSONArray("backgroundImage"))
                // As in the home handler, a null from getImageUrl removes the entry through
                // putString with null. A value that is not an array goes to the removal branch
                // below.
                pEditor.putString("ViewBackgroundImageURLKey", getImageUrl(backgroundImages!!)).commit()
            } else {
                pEditor.remove("ViewBackgroundImageURLKey").commit()
            }

            saveStringStyleValue(view, "errorBackgroundColor", pEditor, "ViewErrorBackgroundColorKey")

            if (view.has("fullScreenLayout") && view.get("fullScreenLayout") is JSONObject) {
                val fullScreenLayout = view.getJSONObject("fullScreenLayout")
                saveStringStyleValue(fullScreenLayout, "buttonTintColor", pEditor, "fullScreenLayoutButtonTintColor")
                saveBooleanStyleValue(fullScreenLayout, "usesLightContentStatusBar", pEditor, "fullScreenLayoutUsesLightContentStatusBar")
            }
        }

        /**
         * Writes login-screen settings. Sub-objects are checked only with has, so a present value
         * that is not an object makes getJSONObject throw JSONException and ends the method.
         * parseJsonStyle catches exactly that exception type.
         */
        @Throws(JSONException::class)
        fun getLoginStyle(pJSONObject: JSONObject, pIsEventThrowing: Boolean,
                          pIsCurrentlyUsingWebForm: Boolean, pEditor: SharedPreferences.Editor) {
            // Logs the full login node at debug level on every call.
            Log.d("TXD/API", pJSONObject.toString())

            // shouldUseWebForm is written on every call from Util.getBool, so it is replaced even
            // when the key is absent.
            pEditor.putBoolean("LoginShouldUseWebForm", Util.getBool(pJSONObject, "shouldUseWebForm")).commit()

            if (pJSONObject.has("forgottenPasswordButton")) {
                val forgottenPasswordButton = pJSONObject.getJSONObject("forgottenPasswordButton")
                saveStringStyleValue(forgottenPasswordButton, "title", pEditor, "LoginForgottenPasswordButtonTitle")
            }

            if (pJSONObject.has("loginButton")) {
                val loginButton = pJSONObject.getJSONObject("loginButton")
                saveStringStyleValue(loginButton, "title", pEditor, "LoginLoginButtonTitle")
            }

            // The login background image is an object with a url member, unlike the device-tagged
            // image arrays that getImageUrl reads elsewhere.
            if (pJSONObject.has("backgroundImage")) {
                val backgroundImage = pJSONObject.getJSONObject("backgroundImage")
                saveStringStyleValue(backgroundImage, "url", pEditor, "LoginBackgroundImageUrl")
            }

            if (pJSONObject.has("createAccountButton")) {
                val createAccountButton = pJSONObject.getJSONObject("createAccountButton")
                saveStringStyleValue(createAccountButton, "title", pEditor, "LoginCreateAccountButtonTitle")
            }

            if (pJSONObject.has("headerImage")) {
                val headerImage = pJSONObject.getJSONObject("headerImage")
                saveStringStyleValue(headerImage, "url", pEditor, "LoginHeaderImageUrl")
            }

            saveStringStyleValue(pJSONObject, "backgroundColor", pEditor, "LoginBackgroundColor")
            // The given default reaches optString only after captionColor is known to exist. When
            // the key is missing, LoginCaptionColor is removed instead.
            saveStringStyleValue(pJSONObject, "captionColor", pEditor, "LoginCaptionColor", "AAAAAA")

            if (pJSONObject.has("resetPasswordButton")) {
                val resetPasswordButton = pJSONObject.getJSONObject("resetPasswordButton")
                saveStringStyleValue(resetPasswordButton, "title", pEditor, "LoginResetPasswordButton", "Reset Password")
            }

            if (pJSONObject.has("continueAsGuest")) {
                val continueAsGuest = pJSONObject.getJSONObject("continueAsGuest")
                saveStringStyleValue(continueAsGuest, "title", pEditor, "LoginContinueAsGuestButtonTitle", "Continue as guest >")
            }

            // The one-time-password text is the only login field with an explicit removal when its
            // object is missing or not an object.
            if (pJSONObject.has("oneTimePassword") && pJSONObject.get("oneTimePassword") is JSONObject) {

                val oneTimePassword = pJSONObject.getJSONObject("oneTimePassword")
                saveStringStyleValue(oneTimePassword, "supportingText", pEditor, "LoginOTPSupportext")
            } else pEditor.remove("LoginOTPSupportext").commit()

        }

        /**
         * A null node changes nothing. When giftCard is missing, parseJsonStyle removes the five
         * text entries itself and leaves supportsGiftCardRedemption as stored.
         */
        fun handleGiftCardFromJSONObject(giftCard: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (giftCard == null) {
                return
            }

            saveBooleanStyleValue(giftCard, "supportsGiftCardRedemption", pEditor, "supportsGiftCardRedemption")
            saveStringStyleValue(giftCard, "giftCardPhrase", pEditor, "giftCardPhrase")
            saveStringStyleValue(giftCard, "callToActionTitle", pEditor, "callToActionTitle")
            saveStringStyleValue(giftCard, "redeemCardImage", pEditor, "redeemCardImage")
            saveStringStyleValue(giftCard, "redeemSupportingText", pEditor, "redeemSupportingText")
            saveStringStyleValue(giftCard, "redeemButtonTitle", pEditor, "redeemButtonTitle")
        }

        /**
         * Both show flags follow store-or-remove here. When loyaltyBalance is absent,
         * parseJsonStyle instead sets both flags to false rather than removing them.
         */
        fun handleLoyaltyBalanceFromJSONObject(balance: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (balance == null)
                return

            saveBooleanStyleValue(balance, "showLoyaltyPoints", pEditor, "LoyaltyBalanceIsShowPoints")
            saveBooleanStyleValue(balance, "showLoyaltyBalance", pEditor, "LoyaltyBalanceIsShowBalance")
            saveStringStyleValue(balance, "loyaltyPointsPhrase", pEditor, "loyaltyPointsPhrase")
            saveBooleanStyleValue(balance, "supportsRewardRedemptions", pEditor, "supportsRewardRedemptions")

        }

        /**
         * The texts follow store-or-remove. The link-account button title is taken from the title
         * member of an object, and only when that object is present.
         */
        fun handleLoyaltyRewardsFromJSONObject(pJSONObject: JSONObject?, pEditor: SharedPreferences.Editor) {
            if (pJSONObject == null)
                return

            saveStringStyleValue(pJSONObject, "loyaltyRewardsTitleText", pEditor, "loyaltyRewardsTitleText")
            saveStringStyleValue(pJSONObject, "loyaltyRewardsButtonText", pEditor, "loyaltyRewardsButtonText")
            saveStringStyleValue(pJSONObject, "loyaltyRewardsLinkAccountTitle", pEditor, "loyaltyRewardsLinkAccountTitle")
            // showsResetPINOption is written on every call from Util.getBool, not removed when
            // missing.
            pEditor.putBoolean("showsResetPINOption", Util.getBool(pJSONObject, "showsResetPINOption")).commit()
            saveStringStyleValue(pJSONObject, "loyaltyRewardsLinkAccountSupportingText", pEditor, "loyaltyRewardsLinkAccountSupportingText")

            if (pJSONObject.has("loyaltyRewardsLinkAccountButton") && pJSONObject.get("loyaltyRewardsLinkAccountButton") is JSONObject) {
                val loyaltyRewardsLinkAccountButton = pJSONObject.getJSONObject("loyaltyRewardsLinkAccountButton")
                saveStringStyleValue(loyaltyRewardsLinkAccountButton, "title", pEditor, "loyaltyRewardsLinkAccountButton")
            }

            saveStringStyleValue(pJSONObject, "loyaltyRewardsSiteAvailabilityPhrase", pEditor, "loyaltyRewardsSiteAvailabilityPhrase")
            saveStringStyleValue(pJSONObject, "loyaltyRewardBasketIndicatorStyle", pEditor, "loyaltyRewardBasketIndicatorStyle")
            saveBooleanStyleValue(pJSONObject, "loyaltyRewardsLinkAccountShowUserEmailAddress", pEditor, "loyaltyRewardsLinkAccountShowUserEmailAddress")
        }

        /**
         * Returns the url of the first entry whose device is giraffe, retina or normal, ignoring
         * case. Every branch returns, so list order decides rather than branch order. For example,
         * entries tablet, Normal with url a, then retina with url b give a, and an entry with
         * device tablet alone gives null.
         */
        fun getImageUrl(backgroundImages: List<JSONObject>?): String? {
            try {
                if (backgroundImages != null && !backgroundImages.isEmpty()) {
                    for (item in backgroundImages) {
                        // getString throws when an entry lacks device or url. The catch then
                        // returns null, even if a later entry would have matched.
                        val device = item.getString("device")
                        val url = item.getString("url")

                        when {
                            device.equals("giraffe", ignoreCase = true) -> return url
                            device.equals("retina", ignoreCase = true) -> return url
                            device.equals("normal", ignoreCase = true) -> return url
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Reached for a null or empty list, for no matching device, or after an exception.
            return null
        }


        /**
         * Parses the style node of the given object and stores its values with the editor.
         *
         * @param pJSONObject
         * @param pIsEventThrowing
         * @param pIsCurrentlyUsingWebForm
         * @param pEditor
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseJsonStyle(
                pJSONObject: JSONObject?, pIsEventThrowing: Boolean,
                pIsCurrentlyUsingWebForm: Boolean, pEditor: SharedPreferences.Editor) {
            // A null object, or one without style, changes nothing.
            if (pJSONObject != null) {
                if (pJSONObject.has("style")) {
                    // getJSONObject throws when style is present but not an object. That
                    // JSONException is not caught here and leaves the method for the caller.
                    val style = pJSONObject.getJSONObject("style")

                    // Each section runs inside its own try, so a failing section is printed and
                    // the remaining sections still run. Each write commits as it happens, so a
                    // failure can leave a section partly updated.
                    if (style.has("global")) {
                        try {
                            onHandleGlobal(style.getJSONObject("global"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    // basket, bar, rearMenu and several other sections have no else branch. When a
                    // response leaves them out, their earlier values remain stored.
                    if (style.has("basket")) {
                        try {
                            handleBasketFromJSONObject(style.getJSONObject("basket"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    /**
                     * Style elements for vouchering
                     */
                    if (style.has("vouchering")) {
                        try {
                            handleVoucheringFromJSONObject(style.getJSONObject("vouchering"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing vouchering section clears all six voucher entries, including
                        // the flag the handler writes last.
                        pEditor.remove("VoucheringCallToActionTitle").commit()
                        pEditor.remove("VoucheringSupportingTextTitle").commit()
                        pEditor.remove("VoucheringButtonTitle").commit()
                        pEditor.remove("VoucheringLabelTitle").commit()
                        pEditor.remove("VoucheringPlaceHolderTitle").commit()
                        pEditor.remove("VoucheringFlagSupported").commit()
                    }
                    /**
                     * Function for Loyalty Balance
                     */
                    if (style.has("loyaltyBalance")) {
                        try {
                            val loyaltyBalance = style.getJSONObject("loyaltyBalance")

                            handleLoyaltyBalanceFromJSONObject(loyaltyBalance, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing loyaltyBalance stores an explicit false for both show flags
                        // instead of removing them, while the phrase and the redemption flag are
                        // removed.
                        pEditor.putBoolean("LoyaltyBalanceIsShowPoints", false).commit()
                        pEditor.putBoolean("LoyaltyBalanceIsShowBalance", false).commit()
                        pEditor.remove("loyaltyPointsPhrase").commit()
                        pEditor.remove("supportsRewardRedemptions").commit()
                    }

                    /**
                     * Function for Loyalty Rewards
                     */
                    if (style.has("loyaltyRewards")) {
                        try {
                            val loyaltyRewards = style.getJSONObject("loyaltyRewards")
                            handleLoyaltyRewardsFromJSONObject(loyaltyRewards, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        pEditor.remove("loyaltyRewardsTitleText").commit()
                        pEditor.remove("loyaltyRewardsButtonText").commit()
                        pEditor.remove("loyaltyRewardsLinkAccountTitle").commit()
                        pEditor.remove("showsResetPINOption")
                    }

                    /**
                     * Style elements for gift card
                     */
                    if (style.has("giftCard")) {
                        try {
                            val giftCard = style.getJSONObject("giftCard")
                            handleGiftCardFromJSONObject(giftCard, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing giftCard removes its five text entries.
                        pEditor.remove("callToActionTitle").commit()
                        pEditor.remove("redeemButtonTitle").commit()
                        pEditor.remove("giftCardPhrase").commit()
                        pEditor.remove("redeemCardImage").commit()
                        pEditor.remove("redeemSupportingText").commit()
                    }

                    if (style.has("bar")) {
                        try {
                            handleNavigationBarStyleFromJSONObject(style.getJSONObject("bar"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("rearMenu")) {
                        try {
                            handleRearMenuStyleFromJSONObject(style.getJSONObject("rearMenu"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    /**
                     * Style elements for charge to room
                     */
                    if (style.has("chargeToRoom")) {
                        try {
                            onHandleChargeToRoom(style.getJSONObject("chargeToRoom"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing chargeToRoom clears all its entries, the same as the null
                        // branch of onHandleChargeToRoom.
                        removeAllChargeToRoomStyles(pEditor)
                    }

                    /**
                     * Style elements for calories
                     */
                    if (style.has("calories")) {
                        try {
                            onHandleCalories(style.getJSONObject("calories"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing calories section clears both calorie entries, just as a null
                        // node does inside onHandleCalories.
                        removeCaloriesStyles(pEditor)
                    }

                    if (style.has("refreshControl")) {
                        try {
                            val refreshControl = style.getJSONObject("refreshControl")
                            // The refresh control handler writes nothing, so this block only
                            // checks that the node is an object.
                            handleRefreshControlStyleFromJSONObject(refreshControl, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    // The view section, and the tableView, notification, button and emptyView
                    // sections after it, have no removal branch; their entries persist when a
                    // response leaves them out.
                    if (style.has("view")) {
                        try {
                            val view = style.getJSONObject("view")
                            handleViewStyleFromJSONObject(view, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("tableView")) {
                        try {
                            val tableView = style.getJSONObject("tableView")
                            handleTableViewStyleFromJSONObject(tableView, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("notification")) {
                        try {
                            val notification = style.getJSONObject("notification")
                            handleNotificationStyleFromJSONObject(notification, pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("button")) {
                        try {
                            handleButtonStyleFromJSONObject(style.getJSONObject("button"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("emptyView")) {
                        try {
                            handleEmptyViewStyleFromJSONObject(style.getJSONObject("emptyView"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("clickAndCollect")) {
                        try {
                            // Both clickAndCollect and its supportingText must be objects.
                            // Otherwise getJSONObject throws, and TimeslotFriendlyNameKey keeps
                            // its earlier value.
                            val supportingText = style.getJSONObject("clickAndCollect").getJSONObject("supportingText")

                            /** Defaults to "Timeslot" when supportingText has no title  */
                            pEditor.putString("TimeslotFriendlyNameKey", supportingText.optString("title", "Timeslot"))
                            // Writes the friendly name put just above, together with anything else
                            // pending on the editor.
                            pEditor.commit()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    // loyaltyCard
                    if (style.has("loyaltyCard")) {
                        try {
                            handleLoyaltyCardStyleFromJSONObject(style.getJSONObject("loyaltyCard"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("nearbyVenues")) {
                        try {
                            // The nearby venues handler has an empty body, so this block only
                            // checks that the node is an object.
                            handleNearbyVenuesStyleFromJSONObject(style.getJSONObject("nearbyVenues"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("home")) {
                        try {
                            // home is the one section whose handler failure also clears its
                            // entries, so a partial home update is wiped rather than kept.
                            handleHomeStyleFromJSONObject(style.getJSONObject("home"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()

                            /**
                             * Clears the home keys when the home node could not be handled.
                             */
                            removeAllHomeBannersKeys(pEditor)
                        }

                    } else {
                        removeAllHomeBannersKeys(pEditor)
                    }

                    if (style.has("openingTimes")) {
                        try {
                            handleOpeningTimesStyleFromJSONObject(style.getJSONObject("openingTimes"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("ordering")) {
                        try {
                            handleOrderingStyleFromJSONObject(style.getJSONObject("ordering"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("typography")) {
                        try {
                            handleTypographyStyleFromJSONObject(style.getJSONObject("typography"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("card")) {
                        try {
                            handleCardStyleFromJSONObject(style.getJSONObject("card"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("myOrders")) {
                        try {
                            handleMyOrderScreenStyleFromJSONObject(style.getJSONObject("myOrders"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing myOrders section only removes splitPaypalVisible; the myOrders
                        // text entries stay.
                        pEditor.remove("splitPaypalVisible").commit()
                    }

                    // Finding style for browse venue
                    if (style.has("browseVenues")) {
                        try {
                            handleBrowseVenuesStyleFromJSONObject(style.getJSONObject("browseVenues"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("login")) {
                        try {
                            val login = style.getJSONObject("login")
                            // Only JSONException is caught for login, which is what getLoginStyle
                            // declares. Any other exception leaves parseJsonStyle and skips every
                            // section after this one.
                            getLoginStyle(login, pIsEventThrowing, pIsCurrentlyUsingWebForm, pEditor)
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing login node is logged as an error, and stored login values are
                        // left in place.
                        Log.e("TXD/API", "Missing login node.")
                    }

                    if (style.has("additionalInformation")) {
                        try {
                            handleAdditionalInformationStyleFromJSONObject(style.getJSONObject("additionalInformation"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    if (style.has("allergenPrompt")) {
                        try {
                            // When allergenPrompt is missing, no branch runs and all stored prompt
                            // entries remain.
                            handleAllergenPromptJSONObject(style.getJSONObject("allergenPrompt"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }



                    if (style.has("deliveryToLocation")) {
                        try {
                            handleDeliveryToLocationStyleFromJSONObject(style.getJSONObject("deliveryToLocation"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing deliveryToLocation removes both delivery phrases.
                        pEditor.remove("AdditionalInformationdeliveryTimePhrase").commit()
                        pEditor.remove("AdditionalInformationorderInformationPhrase").commit()
                    }


                    /**
                     * Style properties for deleting the user account
                     */
                    if (style.has("deleteAccount")) {
                        try {
                            handleDeleteAccountStyleFromJSONObject(style.getJSONObject("deleteAccount"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        // A missing deleteAccount removes all three delete-account entries, the
                        // same set the handler manages.
                        pEditor.remove("DeleteAccountConfirmationTitlePhraseKey").commit()
                        pEditor.remove("DeleteAccountConfirmationSupportTextPhraseKey").commit()
                        pEditor.remove("DeleteAccountSupportTextPhraseKey").commit()
                    }
                    /**
                     * String styling for: Prompt user to update the app
                     */
                    if(style.has("appUpgrade")) {
                        try {
                            handleAppUgradeStyleFromJSONObject(style.getJSONObject("appUpgrade"), pEditor)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    } else {
                        // A missing appUpgrade removes both update phrases, as the handler's null
                        // branch does.
                        pEditor.remove("forcedUpdatePhrase").commit()
                        pEditor.remove("encouragedUpdatePhrase").commit()
                    }

                }
            }
        }

        /**
         * method for getting a Style
         *
         * @param listener
         * @param client
         */
        fun getStyle(listener: OnStyleFinderCompletionListener?, client: iOrderClient<*>, _context: Context) {

            // Stores the listener in the companion before the request starts, so the companion
            // always holds the listener from the latest getStyle call.
            _listener = listener

            /**
             * Log event register for Style calling
             */
            FirebaseAnalyticsLogs.logEventRegister(_context, FilteringLogsType.STYLE_CALLING, 1L)

            // StyleCallBack receives the listener and context directly; completion and error
            // delivery happen through it, not in this method.
            val callback: ApiCallback<JSONObject> = StyleCallBack(listener, _context)

            try {
                // Only a JSONException thrown while starting the request is caught and printed.
                // This method does not notify the listener about it.
                client.getStyle(callback)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        /**
         * method for getting a Style
         *
         * @param listener
         * @param baseActivity
         */
        fun getStyle(listener: OnStyleFinderCompletionListener?, baseActivity: CoreActivity, _context: Context) {
            // The cast requires the activity's application to be a TXDApplication. Otherwise a
            // ClassCastException is thrown before any request starts.
            val iOrderClient = (baseActivity.application as TXDApplication).iOrderClient
            getStyle(listener, iOrderClient, _context)
        }

        /**
         * Accepts the nearbyVenues node and writes nothing.
         */
        fun handleNearbyVenuesStyleFromJSONObject(nearbyVenues: JSONObject, pEditor: SharedPreferences.Editor) {
            // Nothing is stored for this node.
        }

        /**
         * Accepts the refreshControl node and writes nothing.
         */
        private fun handleRefreshControlStyleFromJSONObject(refreshControl: JSONObject?, pEditor: SharedPreferences.Editor) {
            // Nothing is stored for this node.
        }

        /**
         * Handles the options for filtering
         *
         * @param _context
         */
        internal fun handleFiltering(_context: Context) {

            // Method call will delete all filter records in case supportFiltering is disabled
            if (!StyleHelperStyleKeys.isFilteringSupportEnable()) {
                // The deletion repeats on every call while filtering support stays off. Nothing
                // here restores records when support is switched back on.
                Accessor.getCurrent().getDaoSession().daoFilterSettingDao.deleteAll()
            }

            if (StyleHelperStyleKeys.isVenueFilteringSupportEnable()) {
                // Logs one analytics event with value 1 each time this runs with venue filtering
                // enabled. This is independent of the deletion above.
                FirebaseAnalyticsLogs.logEventRegister(_context, FilteringLogsType.STYLE_FLITER_OPTION_ENABLE, 1L)
            }

        }
    }
}
