/*
 * Asks the platform's FingerprintManager whether any fingerprint is enrolled.
 */
package com.alnomex.util

import android.app.Activity
import android.hardware.fingerprint.FingerprintManager

class FingerprintHelper {
    companion object {
        /**
         * True when a fingerprint is enrolled; the device must have the hardware
         * (PasswordAbstraction.isAbstractionPossible).
         */
        fun fingerPrintIsEnabled(activity: Activity): Boolean {
            // Looking up a system service by class object needs API level 23 or later.
            return activity.getSystemService(FingerprintManager::class.java).hasEnrolledFingerprints()
        }
    }
}
