/*
 * Callbacks the search presenter uses to show results, the progress of menu loading and the empty
 * view.
 */
package com.alnomex.menuSearch

import com.txd.data.MenuDisplayGroupItem

interface MenuSearchView {
    fun onUpdateSearchResults(searchTerm: String, filteredMenus: ArrayList<MenuDisplayGroupItem>)

    fun onRetrieveAllMenusTaskStarted()

    fun onRetrieveAllMenusTaskFinished()

    fun onShowEmptyView()

    fun onHideEmptyView()

    fun setProgressDialogVisibility(doShow: Boolean)
}
