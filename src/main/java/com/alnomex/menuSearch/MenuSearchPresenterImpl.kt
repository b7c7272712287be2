/*
 * Drives the menu search screen. A search goes through MenuSearchHelper, and its results, empty
 * state and progress go back to MenuSearchView. Loading every menu runs a menu-list call first and
 * RetrieveAllMenusTask after it, and a tapped result becomes a basket line. The only state held is
 * the view; the caller's menusRetrieved flag decides whether an empty result is final.
 */
package com.alnomex.menuSearch

import android.content.Intent
import com.alnomex.choiceselection.helper.ChoiceHelper
import com.alnomex.choiceselection.view.ChoiceSelectionActivity
import com.alnomex.menulist.util.MenuDisplayType
import com.alnomex.menulist.util.MenuItemHelper
import com.txd.api.response.ApiError
import com.txd.data.BasketItem
import com.txd.data.Menu
import com.txd.data.MenuDisplayGroupItem
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import java.util.Date

class MenuSearchPresenterImpl(private val view: MenuSearchView) : MenuSearchPresenter {

    /**
     * Lets the menu task report its start and end, which onRetrieveAllMenus forwards to the view.
     */
    interface RetrieveAllMenusCallback {
        fun onTaskStarted()

        fun onTaskFinished()
    }

    /** A global search looks through every menu of the current sales area, else only through menuId. */
    override fun onSearchRequest(menuId: Long, enableGlobalSearch: Boolean, text: String, menusRetrieved: Boolean) {
        val salesArea = if (enableGlobalSearch) Accessor.getCurrent().currentSalesArea else null
        val results = MenuSearchHelper.searchGlobalMenuSearchForTerm(salesArea, menuId, text)
        // While the menus are still being retrieved an empty result is not final.
        if (results.isNotEmpty()) view.onHideEmptyView() else if (menusRetrieved) view.onShowEmptyView()
        view.onUpdateSearchResults(text, results)
        // The progress dialog stays up while menusRetrieved is false. An empty result at that
        // point makes neither empty-view call, so the empty view keeps whatever state it had.
        view.setProgressDialogVisibility(!menusRetrieved)
    }

    /** Loads the sales area's menus, then downloads each of them. */
    override fun onRetrieveAllMenus(baseActivity: BaseActivity) {
        val task = RetrieveAllMenusTask(object : RetrieveAllMenusCallback {
            override fun onTaskStarted() = view.onRetrieveAllMenusTaskStarted()

            override fun onTaskFinished() = view.onRetrieveAllMenusTaskFinished()
        })
        // The task runs only after the list call succeeds, and the call's menus, ordering flag and
        // display type are not used here. On error the view is told the task finished, even though
        // it never started.
        MenuItemHelper.getMenuList(baseActivity, null, object : MenuItemHelper.GetMenuListCallback {
            override fun menuListSuccess(menuList: MutableList<Menu>, canPlaceOrder: Boolean, menuDisplayType: MenuDisplayType) {
                task.execute(baseActivity)
            }

            override fun onError(apiError: ApiError?) = view.onRetrieveAllMenusTaskFinished()
        })
    }

    /** Opens the choices of the item's product when it has some, else adds it (first portion, quantity 1) to the current basket. */
    override fun onItemClick(baseActivity: BaseActivity?, menuDisplayGroupItem: MenuDisplayGroupItem) {
        val basketItem = BasketItem()
        basketItem.__setDaoSession(Accessor.getCurrent().daoSession)
        basketItem.displayRecord = menuDisplayGroupItem.displayRecord
        // The product must have at least one portion, else this throws.
        basketItem.aztecPortion = menuDisplayGroupItem.displayRecord.aztecProduct.portions[0]
        basketItem.quantity = 1
        if (ChoiceHelper.checkIfProductHasChoiceAttached(basketItem)) {
            // The line is not saved on this path; the choice screen receives it as the parent
            // basket item extra.
            baseActivity?.startActivity(Intent(baseActivity, ChoiceSelectionActivity::class.java).putExtra("INTENTKEY_PARENT_BASKETITEM", basketItem))
        } else {
            val basket = Accessor.getCurrent().currentBasket
            basketItem.basketId = basket.id
            basketItem.dateAdded = Date()
            // The row is inserted first, and then the same object joins the in-memory basket list,
            // so the basket holds it without reloading. invalidateOptionsMenu lets the toolbar
            // redraw.
            Accessor.getCurrent().daoSession.basketItemDao.insert(basketItem)
            basket.items.add(basketItem)
            baseActivity?.invalidateOptionsMenu()
        }
    }
}
