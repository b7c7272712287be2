/*
 * Handles the style call. On success it stores the style in the app's shared preferences and
 * applies filtering, then passes the result to the optional listener with no error. On failure
 * nothing is stored, and the listener gets the failed JSON and the error.
 */
package com.alnomex.stylehelper

import android.content.Context
import com.txd.api.callback.ApiCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.xibis.txdvenues.prefs.Preferences
import org.json.JSONObject

/**
 * Receives the style call: stores the style, applies its filtering options, then tells the listener.
 */
class StyleCallBack(private val listener: StyleHelperJSON.OnStyleFinderCompletionListener?, private val context: Context) : ApiCallback<JSONObject> {

    override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject?) {
        // A new editor is created here; its changes persist only if parseJsonStyle commits or
        // applies them.
        StyleHelperJSON.parseJsonStyle(result, false, false, Preferences.getApplicationSharedPreferences(context).edit())
        StyleHelperJSON.handleFiltering(context)
        listener?.onStyleFinderCompletionListener(result, null)
    }

    override fun onRequestFailed(json: JSONObject?, error: ApiError?) {
        listener?.onStyleFinderCompletionListener(json, error)
    }
}
