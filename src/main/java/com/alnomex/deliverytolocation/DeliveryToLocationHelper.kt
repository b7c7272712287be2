package com.alnomex.deliverytolocation

import com.alnomex.calls.login.SignUpConfigCall
import com.alnomex.customeditfield.data.CustomFieldInterface
import com.txd.api.iOrderClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the delivery-to-location additional information: the field config from the API and the
 * values the user gave.
 */
class DeliveryToLocationHelper {
    companion object {
        @JvmStatic
        fun getD2LIValuesWithExposedUIInDatabse(key: String): JSONArray {
            TODO("Delivery-to-location additional information screen")
        }

        @JvmStatic
        fun clearDeliveryToLocationArray() {
            TODO("Delivery-to-location additional information screen")
        }

        @JvmStatic
        fun callGetAdditionalInfo(client: iOrderClient<*>, listener: SignUpConfigCall.JsonCallListener) {
            TODO("Delivery-to-location additional information screen")
        }

        @JvmStatic
        fun autoFillDynamicFields(fields: JSONArray): JSONObject {
            TODO("Delivery-to-location additional information screen")
        }

        @JvmStatic
        fun saveDeliveryToLocationData(fields: List<CustomFieldInterface.CustomFieldDataInterface>) {
            TODO("Delivery-to-location additional information screen")
        }
    }
}
