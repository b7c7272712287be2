package com.alnomex.stylehelper

import android.content.Context
import com.txd.api.callback.ApiCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import org.json.JSONObject

/**
 * Receives the style call.
 */
class BasketCallBack(private val listener: StyleHelperJSON.OnStyleFinderCompletionListener?, private val context: Context) : ApiCallback<JSONObject> {

    override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject?) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    override fun onRequestFailed(json: JSONObject?, error: ApiError?) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }
}
