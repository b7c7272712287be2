/*
 * Wraps location permission checks and location lookups for an activity. A permission request
 * stores its callback on the CoreActivity. When the answer arrives, onPermissionAnswer reads the
 * grant state and picks which callback method to call. Location lookups first check fine
 * permission, then try GPS and fall back to the network provider.
 */
package com.alnomex.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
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
        /**
         * Checks only the fine permission; an approximate-only grant returns false.
         */
        fun isPreciseLocationPermissionsGranted(activity: Activity): Boolean {
            return isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        fun isLocationServicesAvailable(activity: Activity): Boolean {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Either provider being enabled counts as available.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /** The device's last known location, or null without one or without precise location permission. */
        fun getLastKnownLocation(activity: Activity): Location? {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Without fine permission the method returns null, even when coarse permission is
            // granted.
            if (!isPreciseLocationPermissionsGranted(activity)) return null
            // The GPS fix is preferred; the network fix is used only when GPS has none.
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * The answer reaches the callback through CoreActivity.onRequestPermissionsResult.
         */
        fun askForLocationPermission(activity: CoreActivity, callback: LocationPermissionCallback) {
            // The callback must be stored before the request, so it is in place when the answer
            // comes back.
            activity.locationPermissionCallback = callback
            // Both permissions are asked for together with request code 0, so the user may grant
            // only the approximate one.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 0)
        }

        /**
         * Reads the current grant state rather than the request's result arrays, so it reflects
         * earlier grants too. For example, coarse only gives onPermissionGranted(false, true), and
         * neither gives onPermissionNotGranted.
         */
        fun onPermissionAnswer(activity: Activity, callback: LocationPermissionCallback) {
            val precise = isPreciseLocationPermissionsGranted(activity)
            val approx = isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
            if (precise || approx) callback.onPermissionGranted(precise, approx) else callback.onPermissionNotGranted()
        }

        private fun isGranted(activity: Activity, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
}
