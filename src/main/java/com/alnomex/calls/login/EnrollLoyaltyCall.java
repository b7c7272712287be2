/*
 * Wraps one asynchronous API request: the application's client sends the email and user id, and
 * the outcome comes back through the callback to the caller's LoginListener.
 */
package com.alnomex.calls.login;

import com.txd.api.callback.ApiCallback;
import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.api.response.LoginUserResponse;
import com.xibis.txdvenues.CoreActivity;
import com.xibis.txdvenues.TXDApplication;

import org.json.JSONObject;

/**
 * Enrols the logged-in user in the venue group's loyalty scheme through the API.
 */
public class EnrollLoyaltyCall {

    public interface LoginListener {
        void success(LoginUserResponse response);

        void onError(ApiError apiError);
    }

    /**
     * The activity's application must be a TXDApplication, or the cast throws ClassCastException.
     * The callback holds the listener until the request ends, so the listener outlives this call.
     */
    public static void enrollLoyalty(LoginListener listener, String emailAddress, long userId, CoreActivity activity) {
        ((TXDApplication) activity.getApplication()).getIOrderClient().enrollLoyalty(emailAddress, userId, new ApiCallback<JSONObject>() {
            @Override
            public void onRequestResult(iOrderClient<?> client, ApiResponse response, JSONObject result) {
                // The JSON result is not read: success always receives a newly built
                // LoginUserResponse.
                listener.success(new LoginUserResponse());
            }

            @Override
            public void onRequestFailed(JSONObject json, ApiError error) {
                listener.onError(error);
            }
        });
    }
}
