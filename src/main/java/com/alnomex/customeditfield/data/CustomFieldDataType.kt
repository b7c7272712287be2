/*
 * Maps field kinds and input kinds to an integer code and a string name, and finds an input kind
 * from its string name. Lookup uses nameAttribute only, because several input entries share the
 * same inputType number.
 */
package com.alnomex.customeditfield.data

class CustomFieldDataType {

    enum class CustomFieldType(var idType: Int, var type: String) {
        EDIT_TEXT(0, "text"),
        SWITCH(1, "checkbox"),
        HTML(2, "html"),
        BUTTON(3, "button"),
        TEXT(4, "support")
    }

    enum class CustomFieldInputType(var inputType: Int, var nameAttribute: String) {
        EMAIL(33, "email"),//Text, EmailAddress
        PASSWORD(1, "password"),//Text
        PIN(2, "pin"),//Number
        PLAIN_TEXT(1, "text"),//Text
        LOYALTY(2, "loyalty_card"),//Number
        DATE(1, "date"),//Text
        DROP_DOWN(0, "select"),
        TELEPHONE(1, "telephone");//Text
    }

    companion object {
        //"select" "password" "email" "date" "telephone" "text" "loyalty_card"
        fun findCustomEditFieldInputByName(nameParam: String): CustomFieldInputType? {
            // Scans every entry and returns the first exact, case-sensitive match, or null for an
            // unknown name.
            return CustomFieldInputType.values().find {
                it.nameAttribute == nameParam
            }
        }
    }


}
