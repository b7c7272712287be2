package com.alnomex.stylehelper

import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.txd.data.DisplayRecord

/**
 * Applies the downloaded style to views.
 */
class StyleHelper {

    fun style(part: StyleHelperEnum.ENUM): StyleHelper = this

    fun styleTextViewButton(textView: TextView) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun styleSubtitleTextView(textView: TextView, textSize: Int) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun styleTextViewColour(textView: TextView) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun setStyledMaterialButton(button: MaterialButton, rounded: Boolean, backgroundColor: String?, borderColor: String?, pressedColor: String?, textColor: String?) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun setStyledListViewRow(row: View, isSelectable: Boolean, isAlternative: Boolean) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun setStyledTableViewPrimaryText(textView: TextView, isSelected: Boolean) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun styleSeparators(view: View, spec: String) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun setStyledViewBackground(view: View) {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    fun getDescriptionText(displayRecord: DisplayRecord): CharSequence {
        TODO("The ordering API client and its stand-in server, the style download, and the launcher")
    }

    companion object {
        private val instance = StyleHelper()

        @JvmStatic
        fun getInstance(): StyleHelper = instance
    }
}
