package com.alnomex.customeditfield.dialogwithcustomfieldsfragment

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The date picker of DATE fields. A date is shown as dateFormat and may be typed as dateEditFormat.
 */
class DatePickerDialog {
    companion object {
        val dateFormat: DateFormat = SimpleDateFormat("d MMM yyyy", Locale.UK).apply { isLenient = false }
        val dateEditFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.UK).apply { isLenient = false }
    }
}
