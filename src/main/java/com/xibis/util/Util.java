/*
 * Reads the API's loosely typed JSON values, such as flags, object arrays and number arrays, and
 * turns style hex strings into Android colour ints with a fallback.
 */
package com.xibis.util;

import android.graphics.Color;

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
            // intValue truncates, so 0.5 reads as 0 and gives false, while 2 gives true.
            return ((Number) value).intValue() != 0;
        }
        // Only "true" in any case and exactly "1" count: "TRUE" is true, while "yes" and "01" are
        // false.
        return value instanceof String && ("true".equalsIgnoreCase((String) value) || "1".equals(value));
    }

    /** A colour written as RRGGBB or AARRGGBB without '#'; black when it is missing or unreadable. */
    public static int findColor(String hex) {
        try {
            // Example: "FF0000" becomes opaque red, and "80FF0000" the same red at half alpha.
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException | NullPointerException e) {
            return Color.BLACK;
        }
    }

    /** The objects of a JSON array; entries that are not objects are left out. */
    public static List<JSONObject> arrayJSONToList(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for entries that are not objects, so they are skipped.
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    /** The numbers of a JSON array as Ints; entries that are not numbers are left out. */
    public static List<Integer> arrayJSONToListInteger(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) instanceof Number) {
                // optInt truncates fractions, so 2.7 is added as 2.
                list.add(array.optInt(i));
            }
        }
        return list;
    }
}
