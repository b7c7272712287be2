/*
 * Binds each ChoiceItem to a row inflated from listitem_choice, reading only the item's fields,
 * and reports clicks back through onChoiceClicked with the row position. It never changes an item,
 * so the owner updates the list and then calls a notify method to redraw.
 */
package com.alnomex.choiceselection.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.xibis.model.Accessor
import com.xibis.txdvenues.R
import com.xibis.txdvenues.layouts.ProductContainerLayout
import java.text.NumberFormat
import java.util.Locale

/**
 * The rows of the choice list: a group's texts above its first choice, then each choice with its
 * description, price and image, marked when selected and faded when out of stock, unavailable or
 * not selected in a full group.
 */
class ChoiceSelectionAdapter(private val choices: List<ChoiceItem>, private val onChoiceClicked: (Int) -> Unit) :
        RecyclerView.Adapter<ChoiceSelectionAdapter.ChoiceViewHolder>() {

    class ChoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val groupHeader: View = view.findViewById(R.id.group_header)
        val groupName: TextView = view.findViewById(R.id.group_name)
        val groupInfo: TextView = view.findViewById(R.id.group_info)
        val row: ProductContainerLayout = view.findViewById(R.id.choice_row)
        val selected: ImageView = view.findViewById(R.id.choice_selected)
        val image: SimpleDraweeView = view.findViewById(R.id.choice_image)
        val name: TextView = view.findViewById(R.id.choice_name)
        val description: TextView = view.findViewById(R.id.choice_description)
        val price: TextView = view.findViewById(R.id.choice_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChoiceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_choice, parent, false))

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        val choice = choices[position]
        holder.groupHeader.visibility = if (choice.showChoiceGroup == true) View.VISIBLE else View.GONE
        holder.groupName.text = choice.choiceGroupName
        // Empty parts are dropped before joining, so there is no stray separator; for example an
        // empty description, "Choose 2" and "Required" give "Choose 2 · Required".
        holder.groupInfo.text = listOf(choice.choiceGroupDesc, choice.choiceGroupSelectionInfo, choice.choiceGroupRequireOptionalText).filter { it.isNotEmpty() }.joinToString(" · ")
        // trim removes the trailing space left when there is no nested description.
        holder.name.text = "${choice.choiceName} ${choice.choiceNestedDesc}".trim()
        holder.description.text = listOf(choice.choiceDesc, choice.choiceCalories).filter { it.isNotEmpty() }.joinToString(" · ")
        // Prices use the current venue's locale when a venue is set, and the device locale
        // otherwise.
        val locale = Accessor.getCurrent().currentVenue?.venueLocale ?: Locale.getDefault()
        // Only positive prices show, with a plus sign; 0 and the -1 no-price mark leave the text
        // empty.
        holder.price.text = if (choice.choicePrice > 0) "+" + NumberFormat.getCurrencyInstance(locale).format(choice.choicePrice) else ""
        holder.selected.isSelected = choice.isSelected
        holder.image.visibility = if (choice.choiceImageUrl.isEmpty()) View.GONE else View.VISIBLE
        if (choice.choiceImageUrl.isNotEmpty()) {
            holder.image.setImageURI(choice.choiceImageUrl)
        }
        // && binds before ||: a row fades when it is out of stock or unavailable, or when its
        // group is full and this row is not selected. Selected rows in a full group keep their
        // normal look so they can be deselected.
        holder.row.setOutOfStock(choice.isOutOfStock || choice.choiceUnavailable || choice.reachedMax && !choice.isSelected)
        // adapterPosition is read at click time, so the callback gets the row's current index
        // rather than the position it was bound at.
        holder.row.setOnClickListener { onChoiceClicked(holder.adapterPosition) }
    }

    override fun getItemCount() = choices.size
}
