package com.txd.api;

import com.txd.api.callback.ApiCallback;
import com.txd.api.callback.MenuDisplayGroupsCallback;
import com.txd.api.callback.MenusCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the ordering API.
 */
public class iOrderClient<T> {

    /** False for a missing, empty or "null" value. */
    public static boolean isValidEntity(String value) {
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    public void getStyle(ApiCallback<JSONObject> callback) throws JSONException {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }

    public void getMenus(long venueId, long salesAreaId, String timeslot, int orderModeId, MenusCallback callback) throws JSONException {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }

    public void getMenuDisplayGroups(long venueId, long salesAreaId, long menuId, MenuDisplayGroupsCallback callback) throws JSONException {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }
}
