/*
 * Gathers the storage and calls behind the delivery-to-location additional information. The field
 * config is read from the cached API response of getAdditionalOrderInformation. The user's values
 * are kept in preferences as a JSON array of name and value objects. saveDeliveryToLocationData
 * writes that array, clearDeliveryToLocationArray empties it, and autoFillDynamicFields reads it
 * back as a prefill keyed by field name.
 */
package com.alnomex.deliverytolocation

import com.alnomex.calls.login.SignUpConfigCall
import com.alnomex.customeditfield.data.ConvertJsonIntoCustomFields
import com.alnomex.customeditfield.data.CustomFieldInterface
import com.txd.api.callback.GetAdditionalInformationDeliveryToLocationCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.txd.data.ApiHistoryDao
import com.xibis.model.Accessor
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the delivery-to-location additional information: the field config from the API and the
 * values the user gave.
 */
class DeliveryToLocationHelper {
    companion object {
        /** The array under key of the stored config; empty when none is stored. */
        @JvmStatic
        fun getD2LIValuesWithExposedUIInDatabse(key: String): JSONArray {
            // Only the first cached row for the endpoint is used; a stored response that is not
            // valid JSON throws JSONException.
            val stored = Accessor.getCurrent().daoSession.apiHistoryDao.queryBuilder()
                .where(ApiHistoryDao.Properties.Endpoint.eq("getAdditionalOrderInformation")).limit(1).list()
            // No cached row, or no array under key, both give an empty array.
            return stored.firstOrNull()?.let { JSONObject(it.response).optJSONArray(key) } ?: JSONArray()
        }

        @JvmStatic
        fun clearDeliveryToLocationArray() {
            // Writes an empty array rather than removing the entry, so later reads still find
            // valid JSON.
            Accessor.getCurrent().preferences.setAdditionalInfo(JSONArray().toString())
        }

        /** Fetches and stores the field config, then tells the listener. */
        @JvmStatic
        fun callGetAdditionalInfo(client: iOrderClient<*>, listener: SignUpConfigCall.JsonCallListener) {
            client.getAdditionalOrderInformation(object : GetAdditionalInformationDeliveryToLocationCallback() {
                override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject) {
                    // The base callback runs first, so its handling of the result is complete
                    // before the listener hears of success.
                    super.onRequestResult(client, response, result)
                    listener.success(result)
                }

                override fun onRequestFailed(json: JSONObject?, error: ApiError) = listener.onError(error)
            })
        }

        /** The stored values as the prefill of the fields: each value under its field's name, and under its userFieldType if it has one. */
        @JvmStatic
        fun autoFillDynamicFields(fields: JSONArray): JSONObject {
            val values = Accessor.getCurrent().preferences.additionalInfoJson
            val prefill = JSONObject()
            // Every stored entry must hold name and value strings, or getString throws
            // JSONException.
            for (i in 0 until values.length()) {
                prefill.put(values.getJSONObject(i).getString("name"), values.getJSONObject(i).getString("value"))
            }
            for (i in 0 until fields.length()) {
                val userFieldType = fields.getJSONObject(i).optString("userFieldType")
                // A field with a userFieldType gets a copy of its value under that key. For
                // example, stored {name:"room", value:"12"} and a field {name:"room",
                // userFieldType:"address"} give {"room":"12","address":"12"}. With no stored
                // value, opt returns null and put removes the key.
                if (userFieldType.isNotEmpty()) prefill.put(userFieldType, prefill.opt(fields.getJSONObject(i).optString("name")))
            }
            return prefill
        }

        @JvmStatic
        fun saveDeliveryToLocationData(fields: List<CustomFieldInterface.CustomFieldDataInterface>) {
            // Replaces all earlier values with the current state of every field passed in.
            Accessor.getCurrent().preferences.setAdditionalInfo(ConvertJsonIntoCustomFields.convertFieldsIntoJSONArray(fields).toString())
        }
    }
}
