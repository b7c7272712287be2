/*
 * A single helper that reads an Int from a JSONObject, with a fallback value.
 */
package com.alnomex.util

import org.json.JSONObject

class ApiParser {
    companion object {
        /** The value as an Int, also from a numeric string; the default when it is missing or not a number. */
        fun parseInt(json: JSONObject, key: String, default: Int): Int = json.optInt(key, default)
    }
}
