/*
 * Binds each field model to one shared row layout, showing only the widgets its kind needs. The
 * holder keeps a reference to its bound field. The text watcher and checkbox listener, set once
 * per holder, write input into whichever field is bound at that moment. Clicks on a row or its
 * button go to the listener along with the whole list and the row's position.
 */
package com.alnomex.customeditfield.fragment

import android.app.AlertDialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldInputType
import com.alnomex.customeditfield.data.CustomFieldDataType.CustomFieldType
import com.alnomex.customeditfield.data.CustomFieldInterface
import com.alnomex.customeditfield.dialogwithcustomfieldsfragment.DatePickerDialog
import com.xibis.txdvenues.R

/**
 * The rows of a custom-field form: edit text (a drop-down or date picks its value), checkbox, HTML
 * text and button, each with its validation error. Input goes straight into the fields.
 */
class CustomFieldsAdapter(
    private val customFields: MutableList<CustomFieldInterface.CustomFieldDataInterface>,
    val listener: CustomFieldsListener
) : RecyclerView.Adapter<CustomFieldsAdapter.FieldViewHolder>() {

    /**
     * Every row inflates the same layout; binding hides the widgets a field does not use.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FieldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_custom_field, parent, false))

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = customFields[position]
        // Unset while the views are filled, so that refilling them writes into no field.
        holder.field = null
        val type = field.customEditFieldType
        // Buttons and switches show their label on the button or checkbox itself, so the separate
        // label is hidden.
        holder.label.visibility = if (type == CustomFieldType.BUTTON || type == CustomFieldType.SWITCH) View.GONE else View.VISIBLE
        // HTML labels are parsed in legacy mode; all other labels are shown as plain text.
        holder.label.text = if (type == CustomFieldType.HTML) HtmlCompat.fromHtml(field.label, HtmlCompat.FROM_HTML_MODE_LEGACY) else field.label
        // The style callback runs after the text is set, so it may restyle the text too.
        field.textStyle?.invoke(holder.label)
        holder.editText.visibility = if (field is CustomFieldInterface.CustomEditFieldDataInterface) View.VISIBLE else View.GONE
        holder.checkBox.visibility = if (field is CustomFieldInterface.CustomSwitchFieldDataInterface) View.VISIBLE else View.GONE
        holder.button.visibility = if (type == CustomFieldType.BUTTON) View.VISIBLE else View.GONE
        holder.button.text = field.label
        // The error row is hidden whenever errorText is empty, which is how validation clears it.
        holder.error.visibility = if (field.errorText.isEmpty()) View.GONE else View.VISIBLE
        holder.error.text = field.errorText
        if (field is CustomFieldInterface.CustomSwitchFieldDataInterface) {
            holder.checkBox.text = field.label
            holder.checkBox.isChecked = field.selected
        }
        if (field is CustomFieldInterface.CustomEditFieldDataInterface) {
            val input = field.inputTypeValue
            // Drop-downs and dates are not focusable, so tapping them opens the picker rather than
            // the keyboard.
            val picked = input == CustomFieldInputType.DROP_DOWN || input == CustomFieldInputType.DATE
            holder.editText.hint = field.hint
            // PASSWORD is mapped here to masked text; every other input kind uses its own
            // inputType value.
            holder.editText.inputType = if (input == CustomFieldInputType.PASSWORD) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else input.inputType
            // A disabled field still shows currentText but takes no taps, so its picker cannot
            // open.
            holder.editText.isEnabled = field.isEditable
            holder.editText.isFocusable = !picked
            holder.editText.isFocusableInTouchMode = !picked
            holder.editText.setText(field.currentText)
            // The click listener is replaced on every bind, and cleared for other kinds, so a
            // recycled row never keeps a previous field's picker.
            holder.editText.setOnClickListener(when (input) {
                CustomFieldInputType.DROP_DOWN -> View.OnClickListener {
                    // The options are the selectionList keys; the pick is written into the
                    // EditText, and the watcher then copies it into currentText.
                    val options = field.selectionList.keys.toTypedArray()
                    AlertDialog.Builder(it.context).setItems(options) { _, which -> holder.editText.setText(options[which]) }.show()
                }
                CustomFieldInputType.DATE -> View.OnClickListener { DatePickerDialog.show(holder.editText) }
                else -> null
            })
        }
        // Set last, so the widgets filled above have written nothing into the field.
        holder.field = field
    }

    override fun getItemCount() = customFields.size

    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null while a bind is in progress; afterwards it is the field shown in this row.
         */
        var field: CustomFieldInterface.CustomFieldDataInterface? = null
        val label: TextView = itemView.findViewById(R.id.custom_field_label)
        val editText: EditText = itemView.findViewById(R.id.custom_field_edit)
        val checkBox: CheckBox = itemView.findViewById(R.id.custom_field_checkbox)
        val button: Button = itemView.findViewById(R.id.custom_field_button)
        val error: TextView = itemView.findViewById(R.id.custom_field_error)

        init {
            // adapterPosition is read at click time; it can be RecyclerView.NO_POSITION (-1) while
            // the row is being removed.
            val click = View.OnClickListener { listener.onCustomFieldsClicked(customFields, adapterPosition) }
            itemView.setOnClickListener(click)
            button.setOnClickListener(click)
            // Ticks reach the model only when the bound field is a switch.
            checkBox.setOnCheckedChangeListener { _, checked -> (field as? CustomFieldInterface.CustomSwitchFieldDataInterface)?.selected = checked }
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Every edit copies the whole text, so currentText always equals what the box
                // shows.
                override fun afterTextChanged(s: Editable) {
                    (field as? CustomFieldInterface.CustomEditFieldDataInterface)?.currentText = s.toString()
                }
            })
        }
    }

    /**
     * The host's hooks for row and button clicks, and for the fragment's view being created.
     */
    interface CustomFieldsListener {
        fun onCustomFieldsClicked(customFields: MutableList<CustomFieldInterface.CustomFieldDataInterface>, position: Int)

        fun customFieldsFragmentIsCreated()
    }
}
