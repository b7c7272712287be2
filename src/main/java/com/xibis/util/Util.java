package com.xibis.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the API's JSON and the style's colours.
 */
public class Util {

    /** Reads a flag that the API sends as true/false, 1/0 or "true"/"1"; anything else is false. */
    public static boolean getBool(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value instanceof String && ("true".equalsIgnoreCase((String) value) || "1".equals(value));
    }

    public static int findColor(String hex) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }

    public static List<JSONObject> arrayJSONToList(JSONArray array) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }

    public static List<Integer> arrayJSONToListInteger(JSONArray array) {
        throw new UnsupportedOperationException("TODO(The ordering API client and its stand-in server, the style download, and the launcher)");
    }
}
