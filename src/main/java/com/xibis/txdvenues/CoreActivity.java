/*
 * Passes a permission answer on to LocationHelper when a location permission callback is waiting,
 * and then drops that callback.
 */
package com.xibis.txdvenues;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alnomex.location.LocationHelper;

/**
 * Base of every screen of the app.
 */
public class CoreActivity extends AppCompatActivity {

    /** Told the answer of the location permission request that LocationHelper made. */
    public LocationHelper.LocationPermissionCallback locationPermissionCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and grant results are not inspected here;
        // LocationHelper.onPermissionAnswer gets only the activity and the callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationPermissionCallback != null) {
            LocationHelper.Companion.onPermissionAnswer(this, locationPermissionCallback);
            // The callback is cleared after one use, so a later, unrelated permission result does
            // not trigger it again.
            locationPermissionCallback = null;
        }
    }
}
