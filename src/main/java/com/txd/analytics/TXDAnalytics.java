/*
 * Exposes one shared instance, created when the class loads, whose event method writes a
 * select_content line with the id, name and type to the Android log at info level.
 */
package com.txd.analytics;

import android.util.Log;

/**
 * The app's analytics events; with no analytics service here they go to the log.
 */
public class TXDAnalytics {

    private static final TXDAnalytics instance = new TXDAnalytics();

    public static TXDAnalytics getInstance() {
        return instance;
    }

    public void logSelectedContentEvent(String contentId, String contentName, String contentType) {
        Log.i("TXDAnalytics", "select_content " + contentId + " " + contentName + " " + contentType);
    }
}
