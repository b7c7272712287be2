/*
 * Downloads display groups for every menu in the current sales area and reports start and finish
 * through the presenter's RetrieveAllMenusCallback. onPreExecute signals the start. doInBackground
 * sends one getMenuDisplayGroups request per menu through the passed activity's iOrderClient and
 * counts the replies. The finish is signalled either by the reply that brings the count to the
 * menu total or by onPostExecute when nothing was requested, so callers see one start followed by
 * a finish.
 */
package com.alnomex.menuSearch

import android.os.AsyncTask

import com.txd.api.callback.MenuDisplayGroupsCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.txd.api.response.MenuDisplayGroupsResponse
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity

import org.json.JSONException
import org.json.JSONObject

class RetrieveAllMenusTask(callback: MenuSearchPresenterImpl.RetrieveAllMenusCallback) : AsyncTask<BaseActivity, Void, String>() {
    /**
     * Kept nullable, and each use goes through ?. so a null callback simply skips the
     * notification.
     */
    private var callback: MenuSearchPresenterImpl.RetrieveAllMenusCallback? = callback

    override fun onPreExecute() {
        super.onPreExecute()
        callback?.onTaskStarted()
    }

    /**
     * Only the first activity passed to execute is used.
     */
    override fun doInBackground(vararg param: BaseActivity): String? {
        // With no current sales area nothing is requested, and onPostExecute sends onTaskFinished.
        if (Accessor.getCurrent().currentSalesArea != null) {
            val allMenus = Accessor.getCurrent().currentSalesArea.menus
            val venueId = Accessor.getCurrent().currentVenueId
            val salesAreaId = Accessor.getCurrent().currentSalesArea.id.toLong()
            // Counts finished requests, whether they succeeded or failed. With 3 menus, the third
            // response of either kind sends onTaskFinished. An empty menu list requests nothing, so
            // onPostExecute sends it.
            var allDownloadCompleted = 0
            for (thisMenu in allMenus) {
                try {
                    // Requests are only issued here. Their results arrive through the callback
                    // object, not as this method's return value.
                    param[0]?.txdApplication?.iOrderClient?.getMenuDisplayGroups(venueId, salesAreaId, thisMenu.menuId.toLong(),
                            object : MenuDisplayGroupsCallback() {
                                override fun onRequestResult(pIOrderClient: iOrderClient<*>?, pApiResponse: ApiResponse, pMenuDisplayGroupsResponse: MenuDisplayGroupsResponse) {
                                    super.onRequestResult(pIOrderClient, pApiResponse, pMenuDisplayGroupsResponse)
                                    allDownloadCompleted += 1
                                    if (allDownloadCompleted >= allMenus.size) {
                                        callback?.onTaskFinished()
                                    }
                                }

                                override fun onRequestFailed(pJSONObject: JSONObject?, pApiError: ApiError) {
                                    super.onRequestFailed(pJSONObject, pApiError)
                                    allDownloadCompleted += 1
                                    if (allDownloadCompleted >= allMenus.size) {
                                        callback?.onTaskFinished()
                                    }
                                }
                            })
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // A non-null result tells onPostExecute that the request callbacks will report
            // completion.
            if (allMenus.isNotEmpty()) return ""
        }
        // Null when nothing was requested. Otherwise completion is reported from the request callbacks.
        return null
    }

    override fun onPostExecute(result: String?) {
        // Only a null result finishes the task here, which covers both a missing sales area and an
        // empty menu list.
        if (result == null) callback?.onTaskFinished()
    }
}
