package com.alnomex.customeditfield.fragment

import androidx.fragment.app.Fragment
import com.alnomex.customeditfield.data.CustomFieldInterface

/**
 * Shows the custom fields of a form and validates them.
 */
class CustomEditFieldFragment : Fragment() {

    @JvmOverloads
    fun validateAllFields(showErrors: Boolean = true): Pair<Boolean, List<CustomFieldInterface.CustomFieldDataInterface>> {
        TODO("Delivery-to-location additional information screen")
    }

    fun setCustomFieldsList(customFields: List<CustomFieldInterface.CustomFieldDataInterface>, listener: CustomFieldsAdapter.CustomFieldsListener, isDialog: Boolean) {
        TODO("Delivery-to-location additional information screen")
    }
}
