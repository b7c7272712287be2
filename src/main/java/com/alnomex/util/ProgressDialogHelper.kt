/*
 * Creates a ProgressDialog with the given message and style, makes it non-cancelable, shows it at
 * once and returns it so the caller can dismiss it.
 */
package com.alnomex.util

import android.app.ProgressDialog
import android.content.Context

class ProgressDialogHelper {
    companion object {
        fun showProgressDialog(context: Context, message: String, style: Int): ProgressDialog =
            ProgressDialog(context).apply {
                setMessage(message)
                setProgressStyle(style)
                setCancelable(false)
                show()
            }
    }
}
