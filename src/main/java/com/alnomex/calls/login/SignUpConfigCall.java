/*
 * Holds only the listener type a caller implements to receive either a call's JSON object or an
 * ApiError.
 */
package com.alnomex.calls.login;

import com.txd.api.response.ApiError;

import org.json.JSONObject;

/**
 * The sign-up configuration call; its listener receives a call's JSON answer.
 */
public class SignUpConfigCall {

    public interface JsonCallListener {
        void success(JSONObject data);

        void onError(ApiError apiError);
    }
}
