/*
 * Opens the platform date picker on a field and writes the picked date back into it as text. The
 * two shared formats fix how a date is shown and how one may be typed.
 */
package com.alnomex.customeditfield.dialogwithcustomfieldsfragment

import android.widget.EditText
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The date picker of DATE fields. A date is shown as dateFormat and may be typed as dateEditFormat.
 */
class DatePickerDialog {
    companion object {
        /**
         * With leniency off, parsing rejects impossible dates such as 31 Feb instead of rolling
         * them into March.
         */
        val dateFormat: DateFormat = SimpleDateFormat("d MMM yyyy", Locale.UK).apply { isLenient = false }
        val dateEditFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.UK).apply { isLenient = false }

        /** Shows the platform date picker, starting at today; the picked date is written into the field. */
        fun show(editText: EditText) {
            // The picker and Calendar both count months from 0, so the month is passed through
            // unchanged; set keeps the current time of day.
            val calendar = Calendar.getInstance()
            android.app.DatePickerDialog(editText.context, { _, year, month, day ->
                calendar.set(year, month, day)
                editText.setText(dateFormat.format(calendar.time))
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
