package com.alnomex.menulist.container.presenter

import android.widget.EditText
import com.alnomex.menulist.container.view.MenuListContainerView
import com.xibis.txdvenues.BaseActivity

class MenuListContainerPresenterImpl(private val view: MenuListContainerView) : MenuListContainerPresenter {

    override fun onSearchTouch(baseActivity: BaseActivity) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun onSearchTextChanged(searchEditText: EditText, text: CharSequence) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun afterSearchTextChanged(length: Int) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }

    override fun clearSearch(searchEditText: EditText) {
        TODO("Available Menus screen, menu search, menus from the API, and the basket screen")
    }
}
