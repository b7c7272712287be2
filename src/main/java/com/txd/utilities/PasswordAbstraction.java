/*
 * Wraps a fingerprint check in a dialog and reports the outcome once through a callback. auth
 * shows the dialog and starts the sensor. The first event to arrive, whether a match, a non-match,
 * an error or the dialog being cancelled, goes through finish. finish cancels the sensor, closes
 * the dialog and calls back.
 */
package com.txd.utilities;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.appcompat.app.AlertDialog;

import com.xibis.txdvenues.CoreActivity;

/**
 * Asks the user to authenticate with the device's fingerprint.
 */
public class PasswordAbstraction {

    public interface AuthCallback {
        void onResult(String results, boolean authenticated);
    }

    private final CoreActivity activity;
    private final CancellationSignal cancellationSignal = new CancellationSignal();
    private AlertDialog dialog;
    private AuthCallback callback;

    public PasswordAbstraction(CoreActivity activity) {
        this.activity = activity;
    }

    public static boolean isAbstractionPossible(Activity activity) {
        // FingerprintManager exists only from API 23 (M), so older devices answer false before it
        // is looked up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /**
     * Shows the title and text while the sensor is read. The callback is told once: authenticated
     * on a recognised fingerprint, else not (an unrecognised one, an error or the dialog cancelled).
     */
    public void auth(String title, String text, AuthCallback callback) {
        this.callback = callback;
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setOnCancelListener(d -> finish(null, false)).show();
        // No crypto object and no flags are passed, so the result says only whether a finger
        // matched.
        activity.getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finish("fingerprint", true);
            }

            @Override
            public void onAuthenticationFailed() {
                finish(null, false);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                finish(null, false);
            }
        }, null);
    }

    private void finish(String results, boolean authenticated) {
        // The signal doubles as a done flag. Once cancelled it stays cancelled, so a later event,
        // such as a sensor error arriving after the cancel, cannot call back a second time.
        if (cancellationSignal.isCanceled()) {
            return;
        }
        cancellationSignal.cancel();
        dialog.dismiss();
        callback.onResult(results, authenticated);
    }
}
