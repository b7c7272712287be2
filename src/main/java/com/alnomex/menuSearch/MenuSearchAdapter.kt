package com.alnomex.menuSearch

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.txd.data.MenuDisplayGroupItem

/**
 * The rows of the menu search results.
 */
class MenuSearchAdapter(private val context: Context, private val items: ArrayList<MenuDisplayGroupItem>,
                        private val listener: MenuSearchAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface MenuSearchAdapterListener {
        fun onItemClick(menuDisplayGroupItem: MenuDisplayGroupItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun getItemCount(): Int = items.size

    fun clearData() {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    fun refresh(newItems: ArrayList<MenuDisplayGroupItem>) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }
}
