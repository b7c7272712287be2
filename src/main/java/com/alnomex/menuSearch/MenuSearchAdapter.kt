/*
 * Binds a list of search results to RecyclerView rows. Each row shows the item's display name and
 * the menu name that MenuSearchHelper gives for its menu id, and a tap hands the item to the
 * listener. The adapter keeps the list it was given rather than a copy, so clearData and refresh
 * also change the caller's list. Both of them redraw every row with notifyDataSetChanged.
 */
package com.alnomex.menuSearch

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.txd.data.MenuDisplayGroupItem
import com.xibis.txdvenues.R

/**
 * The rows of the menu search results: the item's name and its menu's name.
 */
class MenuSearchAdapter(private val context: Context, private val items: ArrayList<MenuDisplayGroupItem>,
                        private val listener: MenuSearchAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface MenuSearchAdapterListener {
        fun onItemClick(menuDisplayGroupItem: MenuDisplayGroupItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_menusearch, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.txt_item_name).text = item.displayRecord.displayName
        holder.itemView.findViewById<TextView>(R.id.txt_menu_name).text = MenuSearchHelper.getMenuNameFromMenuID(item.menuId.toLong())
        // The listener receives the item captured at bind time, so a recycled row reports the item
        // it was last bound to.
        holder.itemView.setOnClickListener { listener.onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun refresh(newItems: ArrayList<MenuDisplayGroupItem>) {
        // Clearing first replaces the rows instead of appending to them.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
