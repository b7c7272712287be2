package com.alnomex.menuSearch

import com.txd.data.MenuDisplayGroupItem
import com.xibis.txdvenues.BaseActivity

class MenuSearchPresenterImpl(private val view: MenuSearchView) : MenuSearchPresenter {

    interface RetrieveAllMenusCallback {
        fun onTaskStarted()

        fun onTaskFinished()
    }

    override fun onSearchRequest(menuId: Long, enableGlobalSearch: Boolean, text: String, menusRetrieved: Boolean) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun onRetrieveAllMenus(baseActivity: BaseActivity) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun onItemClick(baseActivity: BaseActivity?, menuDisplayGroupItem: MenuDisplayGroupItem) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }
}
