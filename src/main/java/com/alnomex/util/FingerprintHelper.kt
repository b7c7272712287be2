package com.alnomex.util

import android.app.Activity

class FingerprintHelper {
    companion object {
        fun fingerPrintIsEnabled(activity: Activity): Boolean {
            TODO("Settings screen: the \"open app with\" choice and the fingerprint switch")
        }
    }
}
