/*
 * Reads and writes the user's and the session's values as typed keys in one private preferences
 * file. Writes use apply, and the getters return fixed defaults for keys that were never set. The
 * delivery-to-location additional information is kept as a JSON string and parsed again on each
 * read.
 */
package com.xibis.txdvenues.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's and the session's values, kept in the app's shared preferences.
 */
public class Preferences {

    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = getApplicationSharedPreferences(context);
    }

    public static SharedPreferences getApplicationSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every caller of this method gets the same
        // file.
        return context.getSharedPreferences("txd_preferences", Context.MODE_PRIVATE);
    }

    public long getVenueId() {
        // -1 means no venue has been stored yet.
        return sharedPreferences.getLong("venueId", -1);
    }

    public void setVenueId(long venueId) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called straight after sees the new value.
        sharedPreferences.edit().putLong("venueId", venueId).apply();
    }

    public long getSalesAreaId() {
        return sharedPreferences.getLong("salesAreaId", -1);
    }

    public void setSalesAreaId(long salesAreaId) {
        sharedPreferences.edit().putLong("salesAreaId", salesAreaId).apply();
    }

    public String getFirstName() {
        return sharedPreferences.getString("firstName", "");
    }

    public long getUserId() {
        // 0 means no user id has been stored yet.
        return sharedPreferences.getLong("userId", 0);
    }

    public String getEmailAddress() {
        return sharedPreferences.getString("emailAddress", "");
    }

    /** Whether the additional information values were handed in by a deep link. */
    public boolean isAdditionalInfoJsonFromDeeplink() {
        return sharedPreferences.getBoolean("additionalInfoFromDeeplink", false);
    }

    /** The delivery-to-location additional information values, as [{"name", "value"}, ...]. */
    public JSONArray getAdditionalInfoJson() {
        try {
            // A missing key reads as "[]", and so gives an empty array.
            return new JSONArray(sharedPreferences.getString("additionalInfo", "[]"));
        } catch (JSONException e) {
            // A stored string that is not a JSON array also gives an empty array instead of
            // throwing.
            return new JSONArray();
        }
    }

    public void setAdditionalInfo(String additionalInfoJson) {
        // The string is stored as given without checking it; any error shows up only when
        // getAdditionalInfoJson reads it.
        sharedPreferences.edit().putString("additionalInfo", additionalInfoJson).apply();
    }
}
