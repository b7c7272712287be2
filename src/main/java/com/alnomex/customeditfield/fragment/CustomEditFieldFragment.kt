/*
 * Hosts the form's fields in a RecyclerView and runs validation over them. setCustomFieldsList
 * must be called before the view is created, because onCreateView reads the adapter. The caller's
 * list is kept as it is and handed to the adapter. Edits in the rows and the error texts set by
 * validation therefore land in the caller's own objects, which validateAllFields also returns.
 */
package com.alnomex.customeditfield.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.customeditfield.data.CustomFieldInterface
import com.alnomex.customeditfield.data.CustomFieldsValidation

/**
 * Shows the custom fields of a form and validates them.
 */
class CustomEditFieldFragment : Fragment() {

    private lateinit var customFields: MutableList<CustomFieldInterface.CustomFieldDataInterface>
    private lateinit var adapter: CustomFieldsAdapter

    /**
     * Reading the lateinit adapter here throws if setCustomFieldsList has not run yet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@CustomEditFieldFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener hears of creation only once the list view exists, so it may act on the rows
        // from here.
        adapter.listener.customFieldsFragmentIsCreated()
    }

    /**
     * Sets each field's error and redraws them; false leaves empty required fields (and unpicked
     * drop-downs or unticked boxes) unflagged, so only the values already given are checked.
     */
    @JvmOverloads
    fun validateAllFields(includeEmptyRequired: Boolean = true): Pair<Boolean, List<CustomFieldInterface.CustomFieldDataInterface>> {
        // A null result from a validator becomes "", which counts as valid. Passing false skips
        // switches entirely, so any earlier switch error is cleared.
        customFields.forEach {
            it.errorText = when (it) {
                is CustomFieldInterface.CustomEditFieldDataInterface -> CustomFieldsValidation.editTextValidation(it, includeEmptyRequired)
                is CustomFieldInterface.CustomSwitchFieldDataInterface -> if (includeEmptyRequired) CustomFieldsValidation.onSwitchValidation(it) else null
                else -> null
            } ?: ""
        }
        adapter.notifyDataSetChanged()
        // Valid only if every field, switches and plain fields included, ends with an empty
        // errorText.
        return Pair(customFields.all { it.errorText.isEmpty() }, customFields)
    }

    /**
     * A new adapter is built on each call, over the same list object, so later edits write into
     * the caller's fields.
     */
    fun setCustomFieldsList(customFields: MutableList<CustomFieldInterface.CustomFieldDataInterface>, listener: CustomFieldsAdapter.CustomFieldsListener, isDialog: Boolean) {
        this.customFields = customFields
        adapter = CustomFieldsAdapter(customFields, listener)
    }
}
