package com.txd.utilities;

import android.app.Activity;

import com.xibis.txdvenues.CoreActivity;

/**
 * Asks the user to authenticate with the device's fingerprint.
 */
public class PasswordAbstraction {

    private static final String SETTINGS_TODO = "TODO(Settings screen: the \"open app with\" choice and the fingerprint switch)";

    public interface AuthCallback {
        void onResult(String results, boolean authenticated);
    }

    public PasswordAbstraction(CoreActivity activity) {
        throw new UnsupportedOperationException(SETTINGS_TODO);
    }

    public static boolean isAbstractionPossible(Activity activity) {
        throw new UnsupportedOperationException(SETTINGS_TODO);
    }

    public void auth(String title, String text, AuthCallback callback) {
        throw new UnsupportedOperationException(SETTINGS_TODO);
    }
}
