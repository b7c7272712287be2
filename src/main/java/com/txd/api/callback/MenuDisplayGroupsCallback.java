package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.api.response.MenuDisplayGroupsResponse;

import org.json.JSONObject;

/**
 * Receives the MenuDisplayGroups call.
 */
public class MenuDisplayGroupsCallback implements ApiCallback<MenuDisplayGroupsResponse> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, MenuDisplayGroupsResponse result) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }
}
