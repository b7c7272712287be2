package com.alnomex.start.openapptype

import android.content.Intent
import android.os.Bundle
import com.alnomex.deeplink.customdeeplink.CustomDeepLink
import com.alnomex.deeplink.customdeeplink.CustomDeeplinkExecution
import com.txd.api.callback.VenuesCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.CoreActivity
import com.xibis.txdvenues.VenueListActivity
import org.json.JSONObject

/**
 * How the app was opened: it loads the venues and opens the first screen with its bundle. The
 * venue answer goes on with the deep link's execution.
 */
open class OpenAppAsType(private val execution: CustomDeeplinkExecution, private val customDeepLink: CustomDeepLink) {

    val initializationBundle: Bundle
        get() = Bundle()

    fun getVenues(baseActivity: BaseActivity, venueId: Long, showProgress: Boolean) {
        baseActivity.txdApplication.iOrderClient.getVenues(venueId, object : VenuesCallback() {
            override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject?) {
                super.onRequestResult(client, response, result)
                execution.onVenueCallSucceed(baseActivity, customDeepLink, this@OpenAppAsType)
            }

            override fun onRequestFailed(json: JSONObject?, error: ApiError?) {
                execution.onVenueCallFailed(baseActivity, customDeepLink, this@OpenAppAsType)
            }
        })
    }

    fun redirectToNearbyVenues(baseActivity: BaseActivity, bundle: Bundle) {
        openActivity(baseActivity, VenueListActivity::class.java, true, bundle, false)
    }

    fun openActivity(coreActivity: CoreActivity, activityClass: Class<*>, clearTask: Boolean, bundle: Bundle, animate: Boolean) {
        val intent = Intent(coreActivity, activityClass).putExtras(bundle)
        if (clearTask) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        coreActivity.startActivity(intent)
        if (!animate) coreActivity.overridePendingTransition(0, 0)
    }
}
