package com.alnomex.stylehelper

import com.txd.api.response.ApiError
import com.txd.data.DaoFilterSetting
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.TXDApplication
import com.xibis.txdvenues.prefs.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StyleDownloadTest {
    @get:Rule
    val api = ApiStandIn()

    private val app = RuntimeEnvironment.getApplication() as TXDApplication
    /**
     * The JSON and the error from the single listener call. On success the JSON is set; on failure
     * the error is.
     */
    private var answer: Pair<JSONObject?, ApiError?>? = null
    private val listener = object : StyleHelperJSON.OnStyleFinderCompletionListener {
        override fun onStyleFinderCompletionListener(pJSONObject: JSONObject?, error: ApiError?) {
            answer = pJSONObject to error
        }
    }

    @Test
    fun theStyleIsStoredWhereItsKeysAreReadAndFilteringFollowsIt() {
        val filters = Accessor.getCurrent().daoSession.daoFilterSettingDao
        // A filter row is stored first so its removal can be seen. The count falls to 0 because
        // the style turns general filtering off while venue filtering stays on.
        filters.insert(DaoFilterSetting())

        StyleHelperJSON.getStyle(listener, app.iOrderClient, app)
        ApiStandIn.await { answer != null }

        assertTrue(answer!!.first!!.has("style"))
        // Each value asserted below was read back through StyleHelperStyleKeys after the call, not
        // from the answered JSON.
        assertEquals("Pub" to "Table", StyleHelperStyleKeys.globalVenuePhrase to StyleHelperStyleKeys.tablePhrase)
        assertEquals("browseAll", StyleHelperStyleKeys.openAppWithDefaultSetting)
        assertEquals("FF1565C0", StyleHelperStyleKeys.getToolbarBackgroundColor())
        assertTrue(StyleHelperStyleKeys.getShouldDisplayDailyCalorieAllowancePhraseOnMenu())
        assertEquals("Adults need around 2000 kcal a day", StyleHelperStyleKeys.getCaloriesAllowancePhraseText())
        assertEquals("a Crown Card", StyleHelperStyleKeys.loyaltyCardArticlePhrase)
        assertEquals("Delivery Details", StyleHelperStyleKeys.delivery2LocationOrderInformationPhrasePhrase)
        assertTrue(StyleHelperStyleKeys.isSplitWithPayPalVisible() && StyleHelperStyleKeys.isVenueFilteringSupportEnable())
        assertFalse(StyleHelperStyleKeys.isFilteringSupportEnable())
        assertEquals("filters are dropped when the style does not support filtering", 0L, filters.count())
    }

    @Test
    fun aFailedStyleCallReachesTheListenerAndLeavesTheDefaults() {
        // Pointing apiBaseUrl at an unknown path under the stub makes the style call fail with
        // "Unknown call /offline/style". The venue phrase then keeps its default "Venue".
        Preferences.getApplicationSharedPreferences(app).edit().putString("apiBaseUrl", api.stub.baseUrl + "offline/").commit()

        StyleHelperJSON.getStyle(listener, app.iOrderClient, app)
        ApiStandIn.await { answer != null }

        assertEquals("Unknown call /offline/style", answer!!.second!!.title)
        assertEquals("Please check and try again.", answer!!.second!!.message)
        assertEquals("Venue", StyleHelperStyleKeys.globalVenuePhrase)
    }
}
