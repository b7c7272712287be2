package com.alnomex.customeditfield.fragment

import com.alnomex.customeditfield.data.CustomFieldInterface

/**
 * The rows of a custom-field form.
 */
class CustomFieldsAdapter {

    interface CustomFieldsListener {
        fun onCustomFieldsClicked(customFields: MutableList<CustomFieldInterface.CustomFieldDataInterface>, position: Int)

        fun customFieldsFragmentIsCreated()
    }
}
