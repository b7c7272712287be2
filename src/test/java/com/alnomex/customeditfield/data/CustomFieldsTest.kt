/*
 * Checks how a JSON field config becomes custom field models, what validation says about their
 * text, and how entered values are collected back out. Each test builds a fresh list through
 * fields(), which can prefill values from a JSON object. It then reads or changes single models
 * through the edit() cast helper. Validation and collection both read the same model objects, so
 * text set on a model is exactly what CustomFieldsValidation and ConvertJsonIntoCustomFields see.
 */
package com.alnomex.customeditfield.data

import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldInputType
import com.alnomex.customeditfield.data.CustomFieldInterface.CustomEditFieldDataInterface
import com.alnomex.customeditfield.data.CustomFieldInterface.CustomSwitchFieldDataInterface
import com.alnomex.customeditfield.dialogwithcustomfieldsfragment.DatePickerDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CustomFieldsTest {

    /**
     * Eight entries, one per input type under test. "required" appears both as true and as the
     * string "1", and both count as required, as the email check shows. The "loyalty_card" and
     * "unknown" entries produce no field.
     */
    private val config = JSONArray("""[
        {"type": "text", "name": "name", "label": "Name", "required": true, "min": 2, "max": 20, "userFieldType": "firstName"},
        {"type": "email", "name": "email", "label": "Email", "required": "1"},
        {"type": "password", "name": "password", "label": "Password", "required": true, "min": 6, "enforce_complexity": true},
        {"type": "date", "name": "dob", "label": "Date of birth", "min": 18, "placeholder": "dd/mm/yyyy"},
        {"type": "select", "name": "size", "label": "Size", "required": true, "placeholder": "Choose a size",
         "options": [{"label": "Large", "value": "L"}, {"label": "Small", "value": "S"}]},
        {"type": "checkbox", "name": "terms", "label": "Accept terms", "required": true},
        {"type": "loyalty_card", "name": "card"},
        {"type": "unknown", "name": "skipped"}
    ]""")

    /**
     * Converts the config again on every call, so no test sees another test's edits. The default
     * empty object leaves every field without a current value.
     */
    private fun fields(prefilled: String = "{}") = ConvertJsonIntoCustomFields.getCustomFieldsList(config, JSONObject(prefilled))

    /**
     * Fails with NoSuchElementException when no field has that apiName, and with
     * ClassCastException for the switch field, which is not an edit field.
     */
    private fun List<CustomFieldInterface.CustomFieldDataInterface>.edit(apiName: String) =
            first { it.apiName == apiName } as CustomEditFieldDataInterface

    /**
     * Formats today minus the given years in dateEditFormat. For example, yearsAgo(10) falls under
     * the 18-year "min" of the dob entry, and yearsAgo(30) passes it.
     */
    private fun yearsAgo(years: Int): String =
            DatePickerDialog.dateEditFormat.format(Calendar.getInstance().apply { add(Calendar.YEAR, -years) }.time)

    @Test
    fun configBecomesFieldsWithPrefilledValues() {
        // The name field takes "Ann" from the "firstName" key through its userFieldType, not from
        // its own name. "terms": 1 switches the checkbox on.
        val fields = fields("""{"firstName": "Ann", "email": "ann@example.com", "size": "L", "terms": 1}""")

        // Six names in config order: the two unsupported types are dropped.
        assertEquals(listOf("name", "email", "password", "dob", "size", "terms"), fields.map { it.apiName })
        val name = fields.edit("name")
        // A required field gets " *" on its label, while the hint keeps the bare label unless a
        // placeholder replaces it, as the dob field does.
        assertEquals("Name *", name.label)
        assertEquals("Name", name.hint)
        assertEquals("Ann", name.currentText)
        assertEquals(2 to 20, name.minCharacterNo to name.maxCharacterNo)
        assertEquals(CustomFieldInputType.EMAIL, fields.edit("email").inputTypeValue)
        assertTrue(fields.edit("email").required)
        assertTrue(fields.edit("password").advancedValidation)
        assertEquals("dd/mm/yyyy", fields.edit("dob").hint)
        val size = fields.edit("size")
        assertEquals(CustomFieldInputType.DROP_DOWN, size.inputTypeValue)
        // The placeholder becomes the first selection key, ahead of the option labels. The
        // prefilled value "L" is shown as its label "Large".
        assertEquals(listOf("Choose a size", "Large", "Small"), size.selectionList.keys.toList())
        assertEquals("Large", size.currentText)
        assertTrue((fields.last() as CustomSwitchFieldDataInterface).selected)
    }

    @Test
    fun validationNamesEachMistakeAndPassesGoodValues() {
        val fields = fields()
        // Writes the text into the shared model before validating, so each call replaces the text
        // of the one before. Null means the text passed.
        fun error(apiName: String, text: String): String? =
                CustomFieldsValidation.editTextValidation(fields.edit(apiName).apply { currentText = text })

        assertEquals("Please enter your name.", error("name", ""))
        assertEquals("Name has a minimum length of 2 characters.", error("name", "A"))
        assertEquals("Please enter a valid email.", error("email", "ann@"))
        // "abc123" has only lowercase letters and digits, two of the four classes. "abc123!" adds
        // a special character and reaches the three required.
        assertEquals("Password must contain three of the following character types; uppercase, lowercase, numbers or special characters.",
                error("password", "abc123"))
        assertEquals("Sorry, you must be at least 18 years old.", error("dob", yearsAgo(10)))
        // February 31 does not exist, so the date is rejected as incorrect even though its year
        // would pass the age check.
        assertEquals("Incorrect date.", error("dob", "31/02/2000"))
        // Choosing the placeholder entry counts as no selection.
        assertEquals("Please select your size.", error("size", "Choose a size"))
        val terms = fields.last() as CustomSwitchFieldDataInterface
        assertEquals("Please confirm to proceed.", CustomFieldsValidation.onSwitchValidation(terms))

        assertNull(error("name", "Ann"))
        // Spaces around an otherwise valid email do not fail the check.
        assertNull(error("email", " ann@example.com "))
        assertNull(error("password", "abc123!"))
        assertNull(error("dob", yearsAgo(30)))
        assertNull(error("dob", DatePickerDialog.dateFormat.format(Calendar.getInstance().apply { add(Calendar.YEAR, -30) }.time)))
        assertNull(error("size", "Small"))
        terms.selected = true
        assertNull(CustomFieldsValidation.onSwitchValidation(terms))
        // With false as the second argument, the required check is skipped and empty text passes.
        assertNull("without the required check an empty field passes",
                CustomFieldsValidation.editTextValidation(fields.edit("name").apply { currentText = "" }, false))
    }

    @Test
    fun userDataAndJsonArrayCarryTheValues() {
        val fields = fields("""{"firstName": "Ann", "size": "S"}""")

        // Keys are apiNames. Fields with empty text (email, password, dob) are left out. The
        // select gives the option value "S", not its label, and the unticked switch gives 0.
        val data = ConvertJsonIntoCustomFields.collectUserData(fields)
        assertEquals(mapOf("name" to "Ann", "size" to "S", "terms" to 0), data)
        // With true, empty fields are kept with "" as their value.
        assertEquals("", ConvertJsonIntoCustomFields.collectUserData(fields, true)["email"])
        fields.edit("size").currentText = "Choose a size"
        // A select left on its placeholder is dropped from the data.
        assertFalse(ConvertJsonIntoCustomFields.collectUserData(fields).containsKey("size"))

        // One object per field in list order, empty ones included. Entry 1 is the empty email, so
        // its value is "".
        val array = ConvertJsonIntoCustomFields.convertFieldsIntoJSONArray(fields)
        assertEquals(6, array.length())
        assertEquals("name", array.getJSONObject(0).getString("name"))
        assertEquals("Ann", array.getJSONObject(0).getString("value"))
        assertEquals("", array.getJSONObject(1).getString("value"))
    }
}
