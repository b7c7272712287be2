/*
 * Declares what the search screen asks of its presenter: run a search, fetch every menu and act on
 * a tapped result.
 */
package com.alnomex.menuSearch

import com.txd.data.MenuDisplayGroupItem
import com.xibis.txdvenues.BaseActivity

interface MenuSearchPresenter {
    fun onSearchRequest(menuId: Long, enableGlobalSearch: Boolean, text: String, menusRetrieved: Boolean)

    fun onRetrieveAllMenus(baseActivity: BaseActivity)

    fun onItemClick(baseActivity: BaseActivity?, menuDisplayGroupItem: MenuDisplayGroupItem)
}
