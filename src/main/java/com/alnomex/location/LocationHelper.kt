package com.alnomex.location

import android.app.Activity
import com.xibis.txdvenues.CoreActivity

/**
 * Location permissions and location services.
 */
class LocationHelper {

    interface LocationPermissionCallback {
        fun onPermissionGranted(preciseLocationGranted: Boolean, approxLocationGranted: Boolean)

        fun onPermissionNotGranted()
    }

    companion object {
        fun isPreciseLocationPermissionsGranted(activity: Activity): Boolean {
            TODO("Settings screen: the \"open app with\" choice and the fingerprint switch")
        }

        fun isLocationServicesAvailable(activity: Activity): Boolean {
            TODO("Settings screen: the \"open app with\" choice and the fingerprint switch")
        }

        fun askForLocationPermission(activity: CoreActivity, callback: LocationPermissionCallback) {
            TODO("Settings screen: the \"open app with\" choice and the fingerprint switch")
        }
    }
}
