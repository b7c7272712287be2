/*
 * Holds the three field models the form list draws and edits. Each model takes its type, label,
 * API name, required flag and error message, and exposes them as the properties of its interface.
 * The adapter writes user input straight back into these objects (currentText, selected), and
 * validation overwrites errorText. The same instances are therefore shared between the list and
 * whoever built it, and they carry the form's state.
 */
package com.alnomex.customeditfield.data

import android.widget.TextView
import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldInputType
import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldType

/**
 * The models of the dynamic form fields: a plain field (button, HTML, text), a switch, and an edit
 * field.
 */
class CustomFieldData {

    /**
     * A field with no input of its own, such as a button, HTML text or a text row; textStyle, when
     * given, is applied to the label each time the row is bound.
     */
    class CustomFieldDataObject(
        type: CustomFieldType,
        labelText: String,
        override var apiName: String,
        override var required: Boolean,
        errorMsg: String,
        override var textStyle: ((TextView) -> Unit)? = null
    ) : CustomFieldInterface.CustomFieldDataInterface {
        override var customEditFieldType = type
        override var label = labelText
        override var errorText = errorMsg
    }

    /**
     * selected mirrors the checkbox and is rewritten whenever the box is ticked or unticked;
     * textStyle always starts null here.
     */
    class CustomSwitchFieldDataObject(
        type: CustomFieldType,
        labelText: String,
        override var apiName: String,
        override var required: Boolean,
        errorMsg: String,
        override var selected: Boolean
    ) : CustomFieldInterface.CustomSwitchFieldDataInterface {
        override var customEditFieldType = type
        override var label = labelText
        override var errorText = errorMsg
        override var textStyle: ((TextView) -> Unit)? = null
    }

    /**
     * minText, maxText, enforceComplexity and editable are copied into the interface properties
     * below; supportText, extendedSelection and selectionList always start empty or false and must
     * be set afterwards.
     */
    class CustomEditFieldDataObject(
        type: CustomFieldType,
        override var inputTypeValue: CustomFieldInputType,
        override var hint: String,
        labelText: String,
        override var apiName: String,
        override var currentText: String,
        override var autofillAttribute: String,
        minText: Int,
        maxText: Int,
        override var required: Boolean,
        errorMsg: String,
        enforceComplexity: Boolean,
        editable: Boolean
    ) : CustomFieldInterface.CustomEditFieldDataInterface {
        override var customEditFieldType = type
        override var label = labelText
        override var errorText = errorMsg
        override var minCharacterNo = minText
        override var maxCharacterNo = maxText
        override var advancedValidation = enforceComplexity
        override var isEditable = editable
        override var supportText = ""
        override var extendedSelection = false
        /**
         * For DROP_DOWN input the keys are offered as the options, and the chosen key becomes the
         * field's text.
         */
        override var selectionList = HashMap<String, String>()
        override var textStyle: ((TextView) -> Unit)? = null
    }
}
