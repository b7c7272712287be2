/*
 * Stores each object of the answer's tables array as an AztecTable row, inserted or replaced by
 * key. Tables that the answer does not list stay stored, and a failed call does nothing.
 */
package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.data.AztecTable;

import org.json.JSONObject;

/**
 * Receives a sales area's tables and stores them.
 */
public class TablesCallback implements ApiCallback<JSONObject> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, JSONObject result) {
        JsonEntities.store(AztecTable.class, result, "tables");
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
    }
}
