package com.alnomex.calls.login;

import com.txd.api.response.ApiError;
import com.txd.api.response.LoginUserResponse;
import com.xibis.txdvenues.CoreActivity;

/**
 * Enrols the logged-in user in the venue group's loyalty scheme through the API.
 */
public class EnrollLoyaltyCall {

    public interface LoginListener {
        void success(LoginUserResponse response);

        void onError(ApiError apiError);
    }

    public static void enrollLoyalty(LoginListener listener, String emailAddress, long userId, CoreActivity activity) {
        throw new UnsupportedOperationException("TODO(Loyalty card selection screen)");
    }
}
