package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.api.response.MenusResponse;

import org.json.JSONObject;

/**
 * Receives the Menus call.
 */
public class MenusCallback implements ApiCallback<MenusResponse> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, MenusResponse result) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }
}
