/*
 * Turns stored style strings into colours and text sizes on views. Each method reads one
 * preference key, uses a fixed fallback string when the key is missing and converts it with
 * Util.findColor. Nothing is cached: prefs comes from the current Accessor's context on every
 * read, so a newly stored style shows on the next call. getInstance always returns the same shared
 * instance.
 */
package com.alnomex.stylehelper

import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.txd.data.DisplayRecord
import com.xibis.model.Accessor
import com.xibis.txdvenues.prefs.Preferences
import com.xibis.util.Util

/**
 * Applies the downloaded style, as StyleHelperJSON stored it, to views.
 */
class StyleHelper {

    private val prefs: SharedPreferences
        get() = Preferences.getApplicationSharedPreferences(Accessor.getCurrent().context)

    /**
     * A stored value wins, and the default is used only when the key is absent.
     */
    private fun color(key: String, default: String): Int = Util.findColor(prefs.getString(key, null) ?: default)

    /** Each part of the style is applied by this one styler. */
    fun style(part: StyleHelperEnum.ENUM): StyleHelper = this

    fun styleTextViewButton(textView: TextView) {
        textView.setTextColor(color("ButtonBackgroundColorKey", "1565C0"))
    }

    fun styleSubtitleTextView(textView: TextView, textSize: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        styleTextViewColour(textView)
    }

    fun styleTextViewColour(textView: TextView) {
        textView.setTextColor(color("typographySubitleTextColor", "616161"))
    }

    /** The button takes the given colours, else the style's; a disabled button is grey. */
    fun setStyledMaterialButton(button: MaterialButton, rounded: Boolean, backgroundColor: String?, borderColor: String?, pressedColor: String?, textColor: String?) {
        val enabled = if (backgroundColor != null) Util.findColor(backgroundColor) else color("ButtonBackgroundColorKey", "1565C0")
        // The first state set matches a disabled button, and the empty set matches every state.
        // Order matters because the first match wins: with the sets swapped, a disabled button
        // would never turn grey.
        button.backgroundTintList = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(Color.LTGRAY, enabled))
        button.setTextColor(if (textColor != null) Util.findColor(textColor) else color("ButtonTitleColorKey", "FFFFFF"))
    }

    fun setStyledListViewRow(row: View, isSelectable: Boolean, isAlternative: Boolean) {
        // Alternate rows read their own key, and both keys share the same fallback.
        row.setBackgroundColor(color(if (isAlternative) "ListViewRowAlterativeBackgroundColorKey" else "ListViewRowBackgroundColorKey", "FFFFFF"))
    }

    fun setStyledTableViewPrimaryText(textView: TextView, isSelected: Boolean) {
        textView.setTextColor(color(if (isSelected) "ListViewRowSelectedPrimaryTextColorKey" else "ListViewRowPrimaryTextColorKey", "212121"))
    }

    /** spec is "<setter>=<style path>", e.g. "setBackgroundColor=tableView.row.separatorColor". */
    fun styleSeparators(view: View, spec: String) {
        // Destructuring needs at least two parts, so a spec without = throws. Any parts after the
        // second are dropped.
        val (setter, path) = spec.split("=")
        // The setter is found by reflection and must take one int. The path must be a key of
        // STYLE_PATH_KEYS, or getValue throws.
        view.javaClass.getMethod(setter, Int::class.java).invoke(view, color(STYLE_PATH_KEYS.getValue(path), "E0E0E0"))
    }

    fun setStyledViewBackground(view: View) {
        view.setBackgroundColor(color("ViewBackgroundColorKey", "FFFFFF"))
    }

    fun getDescriptionText(displayRecord: DisplayRecord): CharSequence = displayRecord.displayDescription ?: ""

    companion object {
        private val STYLE_PATH_KEYS = mapOf("tableView.row.separatorColor" to "TableViewRowSeparatorColorKey")
        private val instance = StyleHelper()

        @JvmStatic
        fun getInstance(): StyleHelper = instance
    }
}
