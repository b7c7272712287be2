/*
 * Hosts a single MenuSearchFragment, created together with the presenter. A touch adds it to the
 * menu list container, every text change passes the field's text to it, and clearing removes it.
 */
package com.alnomex.menulist.container.presenter

import android.widget.EditText
import com.alnomex.menuSearch.MenuSearchFragment
import com.alnomex.menulist.container.view.MenuListContainerView
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.R

class MenuListContainerPresenterImpl(private val view: MenuListContainerView) : MenuListContainerPresenter {

    /**
     * Lives as long as the presenter, so adding it again after a clear reuses the same fragment.
     */
    private val searchFragment = MenuSearchFragment()

    /** Shows the search; a touch while it shows leaves it as it is. */
    override fun onSearchTouch(baseActivity: BaseActivity) {
        if (!searchFragment.isAdded) {
            view.addFragment(R.id.menu_list_container, searchFragment, "MenuSearchFragment")
        }
    }

    override fun onSearchTextChanged(searchEditText: EditText, text: CharSequence) {
        searchFragment.onQueryTextChange(searchEditText.text.toString())
    }

    override fun afterSearchTextChanged(length: Int) {
    }

    /** Emptying the field also empties the results, through onSearchTextChanged; then the search closes. */
    override fun clearSearch(searchEditText: EditText) {
        searchEditText.setText("")
        // fragmentManager is null when the fragment is not attached, and in that case the removal
        // is skipped.
        searchFragment.fragmentManager?.beginTransaction()?.remove(searchFragment)?.commit()
    }
}
