/*
 * Converts a JSON array of field definitions into field data objects, and turns filled-in fields
 * back into maps, ApiAttribute lists or JSON arrays. getCustomFieldsList walks the array and lets
 * getCustomFieldInterface pick a builder from each "type" string. It then applies forced required,
 * extended selection, prefill and disabling, in that order, to each built field. Prefill comes
 * from a JSON object when one is given, otherwise from an ApiAttribute list. Drop-down fields keep
 * a label-to-value map whose first entry is the hint, and currentText holds the label, which
 * collectUserData maps back to its value.
 */
package com.alnomex.customeditfield.data

import com.txd.activity.signup.constants.ApiAttribute
import com.xibis.util.Util
import org.json.JSONArray
import org.json.JSONObject

class ConvertJsonIntoCustomFields {
    companion object {
        /**
         * Overload for JSON prefill with loyalty turned off, so loyalty-typed entries are dropped
         * because getCustomFieldInterface returns null for them.
         */
        fun getCustomFieldsList(
            jsonArray: JSONArray,
            prefilledValues: JSONObject?,
            forceRequired: Boolean = false,
            extendedSelection: Boolean = false
        ): ArrayList<CustomFieldInterface.CustomFieldDataInterface> =
            getCustomFieldsList(
                jsonArray = jsonArray,
                prefilledValues = prefilledValues,
                enableLoyalty = false,
                forceRequired = forceRequired,
                extendedSelection = extendedSelection
            )

        /**
         * Overload for ApiAttribute prefill: since no JSON object is passed, findPrefilledValue
         * takes its list branch. Loyalty stays off.
         */
        fun getCustomFieldsList(
            jsonArray: JSONArray,
            prefilledValues: List<ApiAttribute>,
            forceRequired: Boolean = false,
            extendedSelection: Boolean = false
        ): ArrayList<CustomFieldInterface.CustomFieldDataInterface> =
            getCustomFieldsList(
                jsonArray = jsonArray,
                enableLoyalty = false,
                externalPaymentValues = prefilledValues,
                forceRequired = forceRequired,
                extendedSelection = extendedSelection
            )

        /**
         * enableLoyalty defaults to true here, unlike the two overloads above. Entries of an
         * unknown type produce null and are skipped, so the result can be shorter than jsonArray.
         * jsonArray.getJSONObject throws if an element is not an object.
         */
        fun getCustomFieldsList(
            jsonArray: JSONArray,
            prefilledValues: JSONObject? = null,
            enableLoyalty: Boolean = true,
            disabledFieldList: ArrayList<String>? = null,
            externalPaymentValues: List<ApiAttribute>? = null,
            forceRequired: Boolean = false,
            extendedSelection: Boolean = false
        ): ArrayList<CustomFieldInterface.CustomFieldDataInterface> {

            val customFields = ArrayList<CustomFieldInterface.CustomFieldDataInterface>()

            for (i in 0 until jsonArray.length()) {
                val customFieldObject = jsonArray.getJSONObject(i)
                
                val customField = getCustomFieldInterface(customFieldObject, enableLoyalty)
                customField?.let {

                    // forceRequired can only raise required to true; when it is false, the flag
                    // read from JSON is kept.
                    if(forceRequired)
                        it.required = forceRequired
                    // Drop-downs are built as edit fields, so they also receive extendedSelection.
                    if(it is CustomFieldInterface.CustomEditFieldDataInterface)
                        it.extendedSelection = extendedSelection

                    // Prefill must run before the disabled check, because checkForDisabledFields
                    // only locks fields whose currentText is non-empty.
                    findPrefilledValue(customField, prefilledValues, externalPaymentValues)
                    checkForDisabledFields(customField, disabledFieldList)
                    customFields.add(it)
                }
            }

            return customFields
        }

        fun findPrefilledValue(
            customFieldInterface: CustomFieldInterface.CustomFieldDataInterface,
            prefilledValues: JSONObject?,
            externalPaymentValues: List<ApiAttribute>? = null
        ) {
            // A non-null JSON object wins outright: the ApiAttribute list is used only when
            // prefilledValues is null, and then only for edit-text fields.
            prefilledValues?.let {
                when(customFieldInterface.customEditFieldType){
                    CustomFieldDataType.CustomFieldType.EDIT_TEXT -> {
                        // A field typed EDIT_TEXT that is not a CustomEditFieldDataInterface would
                        // throw ClassCastException here.
                        val customEditField = customFieldInterface as CustomFieldInterface.CustomEditFieldDataInterface
                        customEditField.currentText = findValueForPrefillEdEditText(customEditField, it)
                    }
                    CustomFieldDataType.CustomFieldType.SWITCH -> {
                        (customFieldInterface as CustomFieldInterface.CustomSwitchFieldDataInterface).selected = Util.getBool(it, customFieldInterface.apiName)
                    }
                    else -> {}
                }

            }?: run {
                externalPaymentValues?.let {
                    when(customFieldInterface.customEditFieldType){
                        CustomFieldDataType.CustomFieldType.EDIT_TEXT -> {
                            val customEditField = customFieldInterface as CustomFieldInterface.CustomEditFieldDataInterface
                            // currentText is overwritten with an empty string when no attribute
                            // key equals apiName.
                            customEditField.currentText = findValueFromApiList(customFieldInterface.apiName, it)
                        }
                        else -> {}
                    }
                }
            }
        }

        /**
         * JSON prefill is keyed by autofillAttribute, not apiName. Drop-downs map the stored value
         * back to its label; other inputs take the raw string, or an empty string when the key is
         * missing.
         */
        fun findValueForPrefillEdEditText(customEditField: CustomFieldInterface.CustomEditFieldDataInterface, prefilledValues: JSONObject): String {
            return when(customEditField.inputTypeValue){
                CustomFieldDataType.CustomFieldInputType.DROP_DOWN -> {
                    return findKeyFromValueDropDownList(customEditField, prefilledValues)
                }
                else -> prefilledValues.optString(customEditField.autofillAttribute,"")
            }
        }

        /**
         * Example: selectionList {"Choose": "Choose", "Small": "s", "Large": "l"} with prefilled
         * "l" yields "Large". An unmatched "x", or a field with no selectionList, returns "x"
         * unchanged. If two labels share a value, the first in map order wins.
         */
        fun findKeyFromValueDropDownList(customEditField: CustomFieldInterface.CustomEditFieldDataInterface, prefilledValues: JSONObject): String {
            val startingStringValue = prefilledValues.optString(customEditField.autofillAttribute,"")

            val matchedKey = customEditField.selectionList?.filter {
                it.value == startingStringValue
            }?.keys?.firstOrNull()

            return matchedKey ?: startingStringValue

        }

        /**
         * Takes the first attribute whose key equals field, as its toString text; later duplicates
         * are ignored, and no match gives an empty string.
         */
        fun findValueFromApiList(field: String,externalPaymentValues: List<ApiAttribute>): String {
            val value = externalPaymentValues.filter {
                it.key == field
            }.map{
                it.value.toString()
            }

            return if(value.isNotEmpty()) value[0] else ""
        }

        /**
         * Locks a prefilled edit field when its input type's nameAttribute contains any entry of
         * disabledFieldList as a substring. For example, an entry "mail" would match a
         * nameAttribute "email". Empty fields stay editable.
         */
        fun checkForDisabledFields(customField: CustomFieldInterface.CustomFieldDataInterface,
                                   disabledFieldList: ArrayList<String>?) {
            disabledFieldList?.let {
                when(customField.customEditFieldType){
                    CustomFieldDataType.CustomFieldType.EDIT_TEXT -> {
                        val customEditField = customField as CustomFieldInterface.CustomEditFieldDataInterface
                        if(customEditField.currentText.isNotEmpty()){
                            val attribute = customEditField.inputTypeValue.nameAttribute
                            it.forEach { sequence ->
                                if(attribute.contains(sequence)){
                                    customEditField.isEditable = false
                                    // The labelled return leaves the whole function at the first
                                    // match, since a forEach lambda cannot break.
                                    return@checkForDisabledFields
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }

        /**
         * The type string is compared with CustomFieldType.type for edit text, switch and HTML,
         * and with CustomFieldInputType.nameAttribute for the specific input kinds. Unlisted
         * types, and loyalty when enableLoyalty is false, return null so the caller skips them.
         */
        fun getCustomFieldInterface(obj: JSONObject, enableLoyalty: Boolean) : CustomFieldInterface.CustomFieldDataInterface? {
            val type = obj.optString("type")

            return when {
                type == CustomFieldDataType.CustomFieldType.EDIT_TEXT.type
                        || type == CustomFieldDataType.CustomFieldInputType.PASSWORD.nameAttribute
                        || type == CustomFieldDataType.CustomFieldInputType.EMAIL.nameAttribute
                        || type == CustomFieldDataType.CustomFieldInputType.DATE.nameAttribute
                        || type == CustomFieldDataType.CustomFieldInputType.TELEPHONE.nameAttribute
                        || type == CustomFieldDataType.CustomFieldInputType.PIN.nameAttribute -> getCustomEditFieldInterface(obj)

                type == CustomFieldDataType.CustomFieldType.SWITCH.type -> getCustomSwitchFieldDataInterface(obj)
                type == CustomFieldDataType.CustomFieldType.HTML.type -> getCustomHTMLFieldDataInterface(obj)


                type == CustomFieldDataType.CustomFieldInputType.DROP_DOWN.nameAttribute -> getCustomDropDownFieldDataInterface(obj)
                // Loyalty fields are built as ordinary edit fields, with their input type resolved
                // from the same type string.
                type == CustomFieldDataType.CustomFieldInputType.LOYALTY.nameAttribute -> if(enableLoyalty) getCustomEditFieldInterface(obj) else null
                else -> null
            }
        }

        /**
         * The switch label gets the required marker, and its initial state comes from "checked".
         */
        fun getCustomSwitchFieldDataInterface(obj: JSONObject) : CustomFieldInterface.CustomFieldDataInterface {

            val type = CustomFieldDataType.CustomFieldType.SWITCH

            val required = Util.getBool(obj, "required")
            val label = obj.optString("label")
            val labelText = getRequiredLabel(required, label)
            val apiName = obj.optString("name")
            val selected = Util.getBool(obj, "checked")

            return CustomFieldData.CustomSwitchFieldDataObject(
                type = type,
                labelText = labelText,
                apiName = apiName,
                required = required,
                errorMsg = "",
                selected = selected
            )
        }

        /**
         * HTML blocks reuse the plain data object with "content" as labelText, and unlike the
         * other builders no required asterisk is appended.
         */
        fun getCustomHTMLFieldDataInterface(obj: JSONObject) : CustomFieldInterface.CustomFieldDataInterface {

            val type = CustomFieldDataType.CustomFieldType.HTML

            val required = Util.getBool(obj, "required")
            val content = obj.optString("content")
            val apiName = obj.optString("name")

            return CustomFieldData.CustomFieldDataObject(
                type = type,
                labelText = content,
                apiName = apiName,
                required = required,
                errorMsg = ""
            )
        }


        fun getCustomEditFieldInterface(obj: JSONObject) : CustomFieldInterface.CustomEditFieldDataInterface {
            val type = CustomFieldDataType.CustomFieldType.EDIT_TEXT

            val userFieldType = obj.optString("userFieldType")
            // autofillAttribute, the key later used for JSON prefill, is userFieldType when
            // present and otherwise name.
            val autofillFieldType = if(userFieldType.isEmpty())obj.optString("name")else userFieldType

            val inputType = CustomFieldDataType.findCustomEditFieldInputByName(obj.optString("type"))
            // Type strings that findCustomEditFieldInputByName cannot resolve fall back to
            // PLAIN_TEXT.
            val inputTypeFinal = inputType ?: CustomFieldDataType.CustomFieldInputType.PLAIN_TEXT
            // Missing min and max mean no bound, defaulting to 0 and Int.MAX_VALUE.
            val minText = obj.optInt("min",0)
            val maxText = obj.optInt("max",Int.MAX_VALUE)
            val required = Util.getBool(obj, "required")
            val enforceComplexity = Util.getBool(obj, "enforce_complexity")
            val label = obj.optString("label")
            val labelText = getRequiredLabel(required, label)
            // The JSON "disabled" flag is inverted into editable.
            val editable = !Util.getBool(obj, "disabled")
            val placeholder =  obj.optString("placeholder")
            val apiName = obj.optString("name")

            // The fallback hint reads the raw label, so it never carries the required asterisk.
            val hint = if(placeholder.isEmpty())obj.optString("label") else placeholder

            return CustomFieldData.CustomEditFieldDataObject(
                type = type,
                inputTypeValue = inputTypeFinal,
                hint = hint,
                labelText = labelText,
                apiName = apiName,
                currentText = "",
                autofillAttribute = autofillFieldType,
                minText = minText,
                maxText = maxText,
                required = required,
                errorMsg = "",
                enforceComplexity = enforceComplexity,
                editable = editable
            )
        }

        /**
         * Example: hint "Choose" and options [{label "Small", value "s"}] give {"Choose":
         * "Choose", "Small": "s"}, with the hint entry first. A repeated label replaces its
         * earlier value but keeps its earlier position. Without "options", selectionList is left
         * as built.
         */
        fun getCustomDropDownFieldDataInterface(obj: JSONObject) : CustomFieldInterface.CustomEditFieldDataInterface {

            val customEditFieldDataInterface = getCustomEditFieldInterface(obj)

            if(obj.has("options")){
                val optionsJsonArray = obj.getJSONArray("options")

                val map = LinkedHashMap<String, String>()
                map[customEditFieldDataInterface.hint] = customEditFieldDataInterface.hint

                for(i in 0 until optionsJsonArray.length()){
                    val optionsObject = optionsJsonArray.getJSONObject(i)
                    val optionsLabel = optionsObject.optString("label")
                    val optionsValue = optionsObject.optString("value")
                    map[optionsLabel] = optionsValue
                }

                customEditFieldDataInterface.selectionList = map
            }

            return customEditFieldDataInterface
        }

        /**
         * (true, "Name") gives "Name *", while an empty label never gets a lone asterisk.
         */
        fun getRequiredLabel(required: Boolean, hint: String): String {
            return if(required && hint.isNotEmpty())"$hint *" else hint
        }

        /**
         * Builds the request map keyed by apiName, so a duplicate apiName keeps the last field's
         * value. Fields that are neither edit nor switch fields, such as HTML, are left out.
         */
        fun collectUserData(
            customEditFieldDataList: List<CustomFieldInterface.CustomFieldDataInterface>,
            sendEvenEmpty: Boolean = false
        ) : Map<String, Any> {

            val hashMapToSend = HashMap<String, Any>()

            customEditFieldDataList.forEach { customField ->

                if(customField is CustomFieldInterface.CustomEditFieldDataInterface) {

                    // The label held in currentText is looked up in selectionList. An unknown
                    // label, or the hint entry still selected, sends nothing, whatever
                    // sendEvenEmpty says.
                    if (customField.inputTypeValue == CustomFieldDataType.CustomFieldInputType.DROP_DOWN) {
                        //drop down
                        val value = customField.selectionList?.get(customField.currentText) ?: ""

                        if (value.isNotEmpty() && value != customField.hint)
                            hashMapToSend[customField.apiName] = value

                    } else {
                        //edit text
                        if(customField.currentText.isNotEmpty() || sendEvenEmpty)
                            // Plain edit fields send empty text only when sendEvenEmpty is set.
                            hashMapToSend[customField.apiName] = customField.currentText
                    }
                }
                if(customField is CustomFieldInterface.CustomSwitchFieldDataInterface) {
                    // Switches are always sent, as 1 or 0 rather than a Boolean.
                    val value = if(customField.selected) 1 else 0
                    hashMapToSend[customField.apiName] = value
                }

            }

            return hashMapToSend
        }

        /**
         * Only edit fields are converted. A drop-down passes its label text as is, not the mapped
         * value.
         */
        fun convertFieldsIntoApiAttribute(list: List<CustomFieldInterface.CustomFieldDataInterface>) :ArrayList<ApiAttribute> {
            val returnList = ArrayList<ApiAttribute>()
            list.forEach { customFieldData ->
                if(customFieldData is CustomFieldInterface.CustomEditFieldDataInterface) {
                    returnList.add(ApiAttribute(customFieldData.inputTypeValue.nameAttribute, customFieldData.apiName, customFieldData.currentText))
                }
            }

            return returnList
        }

        /**
         * Edit fields and checkboxes are written, each as {"name", "value"}, with empty text kept.
         */
        fun convertFieldsIntoJSONArray(list: List<CustomFieldInterface.CustomFieldDataInterface>) : JSONArray {

            // Unlike collectUserData, drop-downs send the label text instead of the mapped value,
            // and switches send a JSON boolean instead of 1 or 0.
            val jsonArray = JSONArray()
            list.forEach { customFieldInterface ->
                if(customFieldInterface is CustomFieldInterface.CustomEditFieldDataInterface) {
                    val jsonObject = JSONObject()
                    jsonObject.put("name",customFieldInterface.apiName)
                    jsonObject.put("value",customFieldInterface.currentText)
                    jsonArray.put(jsonObject)
                }
                if(customFieldInterface is CustomFieldInterface.CustomSwitchFieldDataInterface) {
                    jsonArray.put(JSONObject().put("name",customFieldInterface.apiName).put("value",customFieldInterface.selected))
                }
            }

            return jsonArray
        }

        fun convertPairsFieldsIntoJSONArray(
            list: List<Pair<String,String>>) : JSONArray {

            // Each pair becomes {"name": first, "value": second}, in list order.
            val jsonArray = JSONArray()
            list.forEach { currentPair ->
                val jsonObject = JSONObject()
                jsonObject.put("name",currentPair.first)
                jsonObject.put("value",currentPair.second)
                jsonArray.put(jsonObject)
            }

            return jsonArray
        }

        fun getValue(
            list: List<CustomFieldInterface.CustomFieldDataInterface>,
            name: CustomFieldDataType.CustomFieldInputType
        ) : String {

            // Returns the current text of the first edit field whose input type equals name. The
            // non-local return exits the function at once, and no match gives an empty string.
            list.forEach { customFieldInterface ->
                if(customFieldInterface is CustomFieldInterface.CustomEditFieldDataInterface) {
                    if(customFieldInterface.inputTypeValue == name){
                        return customFieldInterface.currentText
                    }
                }
            }

            return ""
        }
    }
}
