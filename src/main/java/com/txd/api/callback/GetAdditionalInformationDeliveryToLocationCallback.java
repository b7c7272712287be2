package com.txd.api.callback;

import org.json.JSONObject;

/**
 * Receives the additional order information call.
 */
public class GetAdditionalInformationDeliveryToLocationCallback {

    public static void saveReposneToApiHistoryInDb(JSONObject response) {
        throw new UnsupportedOperationException("TODO(Delivery-to-location additional information screen)");
    }
}
