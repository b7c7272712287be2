/*
 * Wraps the SharedPreferences instance it is given and keeps it as its backing store.
 */
package com.xibis.txdvenues.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A store over the given shared preferences.
 */
public class ObscuredSharedPreferences {

    private final SharedPreferences delegate;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
    }
}
