/*
 * Opens the app's first screen for a deep link. getVenues loads one venue and reports success or
 * failure, together with this object, to the CustomDeeplinkExecution, which can then call
 * openActivity or redirectToNearbyVenues. The companion's sortVenues works on its own: it reorders
 * a venue list by the open-app-with choice and picks the one to open.
 */
package com.alnomex.start.openapptype

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import com.alnomex.location.LocationHelper
import com.alnomex.stylehelper.StyleHelperStyleKeys
import com.alnomex.deeplink.customdeeplink.CustomDeepLink
import com.alnomex.deeplink.customdeeplink.CustomDeeplinkExecution
import com.txd.api.callback.VenuesCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.txd.data.DaoAppSetting
import com.txd.data.Venue
import com.txd.types.EOpenAppWith
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.CoreActivity
import com.xibis.txdvenues.VenueListActivity
import org.json.JSONObject

/**
 * How the app was opened: it loads the venues and opens the first screen with its bundle. The
 * venue answer goes on with the deep link's execution. The launcher's venues follow the open-app-with choice.
 */
open class OpenAppAsType(private val execution: CustomDeeplinkExecution, private val customDeepLink: CustomDeepLink) {

    val initializationBundle: Bundle
        get() = Bundle()

    fun getVenues(baseActivity: BaseActivity, venueId: Long, showProgress: Boolean) {
        baseActivity.txdApplication.iOrderClient.getVenues(venueId, object : VenuesCallback() {
            override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject?) {
                // VenuesCallback's own handling of the result runs before the execution is told.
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
        // NEW_TASK together with CLEAR_TASK finishes every activity already in the task, so back
        // does not return to an earlier screen.
        if (clearTask) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        coreActivity.startActivity(intent)
        // Passing zero for both animations right after startActivity removes the transition.
        if (!animate) coreActivity.overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Orders the loaded venues by the open-app-with choice (stored, else the style's default) and gives
         * the position of the venue to open, or -1: nearby and nearest put the nearest first when the device
         * knows where it is, nearest opens it; favourites opens the venue visited last.
         */
        fun sortVenues(activity: Activity, venues: MutableList<Venue>): Int {
            val setting = Accessor.getCurrent().daoSession.daoAppSettingDao.load(DaoAppSetting.GLOBAL_SETTING_ID)
            // isValidEntity is checked before the !!, so a missing setting row falls back to the
            // style default, which may itself be null.
            val openAppWith = if (iOrderClient.isValidEntity(setting?.openAppWith)) setting!!.openAppWith else StyleHelperStyleKeys.openAppWithDefaultSetting
            val byDistance = openAppWith == EOpenAppWith.NEARBY.apiEquivalent || openAppWith == EOpenAppWith.NEAREST.apiEquivalent
            // The location is read only when distance matters. Without one, the list keeps its
            // order and NEAREST gives -1.
            val here = if (byDistance) LocationHelper.getLastKnownLocation(activity) else null
            if (here != null) {
                // distanceBetween writes metres into the one-slot array, so venues 3 km and 1 km
                // away end up with the 1 km one first. sortBy is stable, so equal distances keep
                // their order.
                venues.sortBy { FloatArray(1).apply { Location.distanceBetween(here.latitude, here.longitude, it.latitude, it.longitude, this) }[0] }
                if (openAppWith == EOpenAppWith.NEAREST.apiEquivalent) return 0
            }
            // indexOfFirst gives -1 when the last visited venue is not in the list, so -1 always
            // means there is no venue to open.
            return if (openAppWith == EOpenAppWith.FAVOURITES.apiEquivalent) venues.indexOfFirst { it.id == Accessor.getCurrent().currentVenueId } else -1
        }
    }
}
