/*
 * Records analytics events by enum name and a numeric value.
 */
package com.alnomex.logs

import android.content.Context
import android.util.Log

/**
 * The app's analytics events; with no analytics service here they go to the log.
 */
class FirebaseAnalyticsLogs {
    companion object {
        fun logEventRegister(context: Context, type: Enum<*>, value: Long) {
            // Written as the name followed by the value, for example "STYLE_CALLING 1".
            Log.i("FirebaseAnalyticsLogs", "${type.name} $value")
        }
    }
}
