/*
 * Each public request method builds a URL from the base URL plus one path segment and its query
 * parameters. It then hands that URL to call, together with an optional JSON body, the callback
 * and a parser. A response status of 400 or more is read from the error stream and must carry an
 * error object with a title and message. Any other failure becomes one fixed connection error.
 */
package com.txd.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.txd.api.callback.ApiCallback;
import com.txd.api.callback.MenuDisplayGroupsCallback;
import com.txd.api.callback.MenusCallback;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.api.response.MenuDisplayGroupsResponse;
import com.txd.api.response.MenusResponse;
import com.xibis.txdvenues.R;
import com.xibis.txdvenues.prefs.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The client of the ordering API: JSON over HTTP, one request per call, made off the main thread,
 * with each outcome handed to its callback on the main thread. The base URL is the setting
 * "apiBaseUrl" of the app's preferences, by default R.string.api_base_url.
 */
public class iOrderClient<T> {

    /**
     * Turns the response JSON into the callback's result type: json -> json passes raw answers
     * through, while MenusResponse::new and MenuDisplayGroupsResponse::new parse; a JSONException
     * they throw is caught by call.
     */
    private interface Parser<R> {
        R parse(JSONObject json) throws JSONException;
    }

    private final Context context;
    /**
     * One thread per client, so requests from the same client run one at a time in the order they
     * were made, and a slow request delays the ones queued after it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public iOrderClient(Context context) {
        this.context = context;
    }

    /** False for a missing, empty or "null" value. */
    public static boolean isValidEntity(String value) {
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    public void getStyle(ApiCallback<JSONObject> callback) {
        call(url("style"), null, callback, json -> json);
    }

    /** All venues, or only the one with venueId when it is not null. */
    public void getVenues(Long venueId, ApiCallback<JSONObject> callback) {
        Uri.Builder url = url("venues");
        if (venueId != null) {
            url.appendQueryParameter("venueId", String.valueOf(venueId));
        }
        call(url, null, callback, json -> json);
    }

    public void getMenus(long venueId, long salesAreaId, String timeslot, int orderModeId, MenusCallback callback) {
        // For venue 5, sales area 7 and mode 1 the query is venueId=5&salesAreaId=7&orderModeId=1;
        // timeslot is appended only when it is not null.
        Uri.Builder url = salesAreaUrl("menus", venueId, salesAreaId).appendQueryParameter("orderModeId", String.valueOf(orderModeId));
        if (timeslot != null) {
            url.appendQueryParameter("timeslot", timeslot);
        }
        call(url, null, callback, MenusResponse::new);
    }

    public void getMenuDisplayGroups(long venueId, long salesAreaId, long menuId, MenuDisplayGroupsCallback callback) {
        call(salesAreaUrl("menudisplaygroups", venueId, salesAreaId).appendQueryParameter("menuId", String.valueOf(menuId)),
                null, callback, MenuDisplayGroupsResponse::new);
    }

    public void getTables(long venueId, long salesAreaId, ApiCallback<JSONObject> callback) {
        call(salesAreaUrl("tables", venueId, salesAreaId), null, callback, json -> json);
    }

    public void getAdditionalOrderInformation(ApiCallback<JSONObject> callback) {
        call(url("additionalinformation"), null, callback, json -> json);
    }

    public void enrollLoyalty(String emailAddress, long userId, ApiCallback<JSONObject> callback) {
        // Having a body makes call send a POST; Map.of rejects null values, so emailAddress must
        // not be null here, and cardNumber likewise below.
        call(url("loyalty").appendPath("enrol"), new JSONObject(Map.of("email", emailAddress, "userId", userId)), callback, json -> json);
    }

    public void verifyLoyaltyCard(String cardNumber, ApiCallback<JSONObject> callback) {
        call(url("loyalty").appendPath("verify"), new JSONObject(Map.of("cardNumber", cardNumber)), callback, json -> json);
    }

    private Uri.Builder url(String path) {
        // The preference is read on every request, so a changed apiBaseUrl applies to the next
        // call without creating a new client.
        String baseUrl = Preferences.getApplicationSharedPreferences(context).getString("apiBaseUrl", context.getString(R.string.api_base_url));
        return Uri.parse(baseUrl).buildUpon().appendPath(path);
    }

    private Uri.Builder salesAreaUrl(String path, long venueId, long salesAreaId) {
        return url(path).appendQueryParameter("venueId", String.valueOf(venueId)).appendQueryParameter("salesAreaId", String.valueOf(salesAreaId));
    }

    /** Sends the request (a POST of the body when there is one) and hands its outcome on. */
    private <R> void call(Uri.Builder url, JSONObject body, ApiCallback<R> callback, Parser<R> parser) {
        executor.execute(() -> {
            // Declared outside the try so the failure path can hand on whatever JSON was read; it
            // stays null when connecting or reading fails before parsing.
            JSONObject json = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
                // Without a body, HttpURLConnection keeps its default method, GET.
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getResponseCode sends the request if it has not been sent yet. For 4xx and 5xx
                // codes the body is available only from getErrorStream, since getInputStream
                // throws.
                boolean failed = connection.getResponseCode() >= 400;
                json = new JSONObject(read(failed ? connection.getErrorStream() : connection.getInputStream()));
                if (failed) {
                    // An error body without an error object, title or message throws
                    // JSONException, which ends in the generic connection error below.
                    JSONObject error = json.getJSONObject("error");
                    fail(callback, json, new ApiError(error.getString("title"), error.getString("message")));
                } else {
                    R result = parser.parse(json);
                    mainHandler.post(() -> callback.onRequestResult(this, new ApiResponse(), result));
                }
            } catch (IOException | JSONException e) {
                // A network failure or an unparsable body, on any status, ends as this fixed
                // message; json is null or the body as read.
                fail(callback, json, new ApiError("Connection Error", "We could not reach the server. Please try again."));
            }
        });
    }

    private void fail(ApiCallback<?> callback, JSONObject json, ApiError error) {
        mainHandler.post(() -> callback.onRequestFailed(json, error));
    }

    /**
     * Collects the whole stream in memory before decoding it as UTF-8, so a multi-byte character
     * split across two reads is still decoded correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
