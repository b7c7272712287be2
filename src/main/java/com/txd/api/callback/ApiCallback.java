/*
 * Declares the two outcomes iOrderClient delivers: a parsed result with its client and response,
 * or the JSON read so far (null when none was read) with an error.
 */
package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;

import org.json.JSONObject;

/**
 * Receives the outcome of one API call, on the main thread.
 */
public interface ApiCallback<T> {

    void onRequestResult(iOrderClient<?> client, ApiResponse response, T result);

    void onRequestFailed(JSONObject json, ApiError error);
}
