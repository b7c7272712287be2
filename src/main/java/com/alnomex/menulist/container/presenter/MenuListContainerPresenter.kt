/*
 * Events the menu list container forwards from its search field: touch, text changes and clearing.
 */
package com.alnomex.menulist.container.presenter

import android.widget.EditText
import com.xibis.txdvenues.BaseActivity

interface MenuListContainerPresenter {
    fun onSearchTouch(baseActivity: BaseActivity)

    fun onSearchTextChanged(searchEditText: EditText, text: CharSequence)

    fun afterSearchTextChanged(length: Int)

    fun clearSearch(searchEditText: EditText)
}
