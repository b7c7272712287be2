/*
 * Turns a field's current state into a user-facing error message, or null when the value is
 * acceptable. editTextValidation is the entry point for text fields. It checks the required rule
 * first, then computes a length error and passes it to the check for the specific input kind,
 * which returns it, replaces it or ignores it. Switches have their own single-rule check. Messages
 * are built from the label, or the hint when the label is empty, with any " *" marker removed.
 */
package com.alnomex.customeditfield.data

import android.util.Patterns

import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldInputType
import com.alnomex.customeditfield.data.CustomFieldInterface.CustomEditFieldDataInterface
import com.alnomex.customeditfield.data.CustomFieldInterface.CustomSwitchFieldDataInterface
import com.alnomex.customeditfield.dialogwithcustomfieldsfragment.DatePickerDialog

import java.time.LocalDate
import java.time.Period
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class CustomFieldsValidation
{
    companion object {

        /**
         * When includeEmptyRequiredFieldValidation is false, empty required fields are not
         * reported and drop-down checks are skipped entirely.
         */
        fun editTextValidation(customField: CustomEditFieldDataInterface, includeEmptyRequiredFieldValidation: Boolean = true):String?
        {

            val requiredValidationError = requiredValidation(customField, includeEmptyRequiredFieldValidation)

            if (requiredValidationError != null){
                //label edit text is required or it is empty no need for next step validation
                return requiredValidationError
            }

            // The length error is computed for every kind, but DATE ignores it because
            // minCharacterNo means a minimum age there, and DROP_DOWN ignores it as well.
            var minMaxValidationError = minMaxValidation(customField, includeEmptyRequiredFieldValidation)

            return when (customField.inputTypeValue)
            {
                CustomFieldInputType.LOYALTY -> {
                    minMaxValidationError
                }
                CustomFieldInputType.PASSWORD -> {
                    //validation for password on advance setting
                    passwordValidation(customField, minMaxValidationError)
                }
                CustomFieldInputType.PIN -> {
                    minMaxValidationError
                }
                CustomFieldInputType.PLAIN_TEXT -> {
                    minMaxValidationError
                }
                CustomFieldInputType.EMAIL -> {
                    //email validation
                    emailValidation(customField, minMaxValidationError)
                }
                CustomFieldInputType.DATE -> {
                    dateValidation(customField)
                }
                CustomFieldInputType.TELEPHONE -> {
                    minMaxValidationError
                }
                CustomFieldInputType.DROP_DOWN -> {
                    if (includeEmptyRequiredFieldValidation) {
                        dropDownValidation(customField)
                    }
                    else
                    {
                        null
                    }
                }
            }
        }

        /**
         * Fails only when the switch is required and not selected, so an optional switch always
         * passes.
         */
        fun onSwitchValidation(customField: CustomSwitchFieldDataInterface): String?
        {
            return if (customField.required && !customField.selected){
                "Please confirm to proceed."
            } else {
                null
            }
        }


        fun minMaxValidation(customField: CustomEditFieldDataInterface, includeEmptyRequiredFieldValidation: Boolean = true): String? {

            val currentText = customField.currentText
            //check the minimum and maximum length of the edit text
            if (!((customField.required && includeEmptyRequiredFieldValidation) || (currentText.length > 0)))
            {
                // Reached when the text is empty and either the field is optional or
                // empty-required checks are off, so no length rule applies.
                return null
            }

            val label = getLabel(customField)

            // Both bounds are inclusive. Example: with min 4, max 8 and label "PIN *", "12" gives
            // "PIN has a minimum length of 4 characters.", "123456789" gives the maximum message,
            // and "1234" passes.
            if (currentText.length < customField.minCharacterNo)
                return label.replace(" *","") + " has a minimum length of " + customField.minCharacterNo + " characters."

            return if (currentText.length > customField.maxCharacterNo)
                label.replace(" *","") + " has a maximum length of " + customField.maxCharacterNo + " characters."
            else
                null
        }

        fun requiredValidation(customField: CustomEditFieldDataInterface, includeEmptyRequiredFieldValidation: Boolean = true):String?
        {
            val currentText = customField.currentText
            //empty rule which must be always required for true case
            if (customField.required && (currentText.length == 0) && includeEmptyRequiredFieldValidation){
                //field is required but it is empty
                //error message is different for empty string and invalid input

                val label = getLabel(customField)

                // Example: a drop-down labelled "Country *" gives "Please select your country.",
                // while other kinds use "enter".
                return if (customField.inputTypeValue == CustomFieldInputType.DROP_DOWN) {
                    "Please select your ${label.lowercase().replace(" *","")}."
                }
                else {
                    "Please enter your ${label.lowercase().replace(" *", "")}."
                }
            }

            return null
        }

        fun emailValidation(customField: CustomEditFieldDataInterface, minMaxValidation: String?):String?
        {
            val currentText = customField.currentText
            if (currentText.length > 0){/// check min max value here
                //check the email validation
                return if (!isEmail(currentText.trim())){
                    "Please enter a valid ${getLabel(customField).lowercase().replace(" *","")}."
                } //check validation with minmax validation if it is not max or min we just have to check validation
                else if (minMaxValidation != null)
                    // Only a well-formed address reaches the length error, so a malformed value
                    // reports the format message first. The format check uses trimmed text, but
                    // the length was measured on untrimmed text.
                    return minMaxValidation
                else
                    return null
            }

            // Empty text yields no error here, because a required empty field is already caught by
            // requiredValidation.
            return null
        }

        fun passwordValidation(customField: CustomEditFieldDataInterface, minMaxValidation: String?):String?
        {
            //length validation
            minMaxValidation?.let {
                // A length error takes priority and is returned before any character-class check.
                return@passwordValidation it
            }

            val currentText = customField.currentText
            if (currentText.length > 0 && customField.advancedValidation)
            {
                //check that we have at least 3 of the upper case, lower case, number, special character
                val upperCaseRegex = Pattern.compile(".*[A-Z]+.*")
                val lowerCaseRegex = Pattern.compile(".*[a-z]+.*")
                val digitRegex = Pattern.compile(".*\\d+.*")
                val specialCharacterRegex = Pattern.compile(".*[\\W_]+.*")
                // Each pattern must match the whole text, so each one tests whether its class
                // appears anywhere. "Special" covers anything that is not an ASCII letter or
                // digit, including underscore. Example: "abcD12" scores upper, lower and digit for
                // 3 and passes, while "abcdef1" scores 2 and fails.
                var characterTypeCount = 0
                if (upperCaseRegex.matcher(currentText).matches())
                    characterTypeCount += 1
                if (lowerCaseRegex.matcher(currentText).matches())
                    characterTypeCount += 1
                if (digitRegex.matcher(currentText).matches())
                    characterTypeCount += 1
                if (specialCharacterRegex.matcher(currentText).matches())
                    characterTypeCount += 1

                return if (characterTypeCount < 3) {

                    getLabel(customField).replace(" *","") + " must contain three of the following character types; uppercase, lowercase, numbers or special characters."
                } else null
            }

            return null
        }

        fun dateValidation(customField: CustomEditFieldDataInterface):String?
        {
            val currentText = customField.currentText

            if (currentText.length > 0){

                try {
                    // If neither format parses the text, date stays null and control falls through
                    // to "Incorrect date."; any exception thrown takes the same path.
                    val date = parseDate(currentText)
                    if (date != null) {
                        // Example: with minCharacterNo 18, a birth date 17 years and 11 months ago
                        // counts as 17 and gets the age message. A future date gives a negative
                        // count, which is below any positive minimum.
                        return if (getDifferenceInYears(date) < customField.minCharacterNo)
                            "Sorry, you must be at least ${customField.minCharacterNo} years old."
                        else
                            null
                    }
                } catch (e: Exception) {}

                return "Incorrect date."
            }

            // Empty text passes; emptiness of a required field is handled earlier by
            // requiredValidation.
            return null
        }

        fun parseDate(text: String): Date? {

            var date: Date? = null

            try {
                // Tries dateFormat first and falls back to dateEditFormat if that throws; if both
                // throw, null is returned.
                date = DatePickerDialog.dateFormat.parse(text)
            } catch (e: Exception) {

                try {
                    date = DatePickerDialog.dateEditFormat.parse(text)
                } catch (e: Exception) {

                }

            }

            return date
        }

        fun dropDownValidation(customField: CustomEditFieldDataInterface):String?
        {
            val label = getLabel(customField)
            val selectedItem = customField.currentText
            // Text equal to the hint is treated the same as empty text. Optional drop-downs always
            // pass.
            return if (customField.required && (selectedItem.length == 0 || (selectedItem == customField.hint)))
                "Please select your ${label.lowercase().replace(" *","")}."
            else
                null
        }


        fun isEmail(pString: String?): Boolean {
            // Uses the Android platform email pattern against the whole string; null returns
            // false.
            return pString != null && Patterns.EMAIL_ADDRESS.matcher(pString).matches()
        }

        fun getDifferenceInYears(date: Date): Int {

            val instance = java.util.Calendar.getInstance()
            instance.time = date

            // Converts through Calendar to a LocalDate, adding 1 because Calendar months start at
            // zero, then takes the whole years elapsed up to today. Example: a date one day short
            // of 24 years ago gives 23.
            var period = Period.between(
                LocalDate.of(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH)),
                LocalDate.now()
            )

            return period.years
        }

        fun getLabel(customField: CustomEditFieldDataInterface): String {

            // The hint stands in for an empty label, so error messages still name the field.
            return if (customField.label.isEmpty()) customField.hint else customField.label
        }
    }

}
