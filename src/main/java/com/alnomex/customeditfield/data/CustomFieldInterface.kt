/*
 * Declares the mutable data contracts for custom form fields: a shared base, extended by one
 * contract for text-entry fields and one for switch fields. The validation code reads these
 * properties to decide whether a value is acceptable and to word its error messages.
 */
package com.alnomex.customeditfield.data

import android.widget.TextView

import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldInputType
import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldType

import java.util.HashMap

class CustomFieldInterface {
    interface CustomEditFieldDataInterface: CustomFieldDataInterface{
        var currentText: String
        var inputTypeValue: CustomFieldInputType
        var autofillAttribute: String
        var maxCharacterNo: Int
        /**
         * For DATE inputs the validation reads this as a minimum age in whole years, not as a
         * length.
         */
        var minCharacterNo: Int
        var supportText: String
        var hint: String
        var advancedValidation: Boolean
        var extendedSelection: Boolean
        var isEditable: Boolean
        var selectionList: HashMap<String, String>
    }

    interface CustomSwitchFieldDataInterface: CustomFieldDataInterface{
        var selected: Boolean
    }

    interface CustomFieldDataInterface
    {
        var label: String
        var textStyle: ((TextView) -> Unit)?
        var apiName: String
        var errorText: String
        var required: Boolean
        var customEditFieldType: CustomFieldType
    }
}
