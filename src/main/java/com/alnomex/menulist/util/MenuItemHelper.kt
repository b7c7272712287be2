/*
 * Gathers helpers for menu lists. They insert a calorie-allowance text row, request menus for the
 * current venue and pass the result to a GetMenuListCallback, and read a stored layout type. They
 * also map a layout type to a pair of aspect ratios. Venue, sales area and ordering mode all come
 * from Accessor.getCurrent(), and the stored layout lookup keys on the same sales area and
 * ordering mode as the request.
 */
package com.alnomex.menulist.util

import com.txd.api.callback.MenusCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.txd.api.response.MenusResponse
import com.txd.data.Menu
import com.txd.data.MenuDisplayGroupItem
import com.txd.data.MenuLayoutTypeDao
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.TXDApplication
import com.alnomex.stylehelper.StyleHelperStyleKeys
import org.json.JSONException
import org.json.JSONObject

class MenuItemHelper {
    companion object {
        fun addCaloriesAllowance(dataList: MutableList<MenuDisplayGroupItem>) {
            // Leaves the list unchanged when the phrase is switched off or its text is empty.
            if (!StyleHelperStyleKeys.getShouldDisplayDailyCalorieAllowancePhraseOnMenu() ||
                    StyleHelperStyleKeys.getCaloriesAllowancePhraseText().isEmpty()) {
                return
            }

            val newItem = MenuDisplayGroupItem()
            newItem.itemType = "textField"
            newItem.text = StyleHelperStyleKeys.getCaloriesAllowancePhraseText()
            newItem.__setDaoSession(Accessor.getCurrent().daoSession)
            // Inserting at index 0 puts the phrase row ahead of every group item already in the
            // list.
            dataList.add(0, newItem)
        }

        fun getMenuList(basketActivity: BaseActivity, timeslot: String?,
                        getMenuListCallback: GetMenuListCallback) {

            val callback = object : MenusCallback() {
                override fun onRequestResult(pIOrderClient: iOrderClient<*>?, pApiResponse: ApiResponse,
                                             menusResponse: MenusResponse) {
                    // The response's menus, order flag and display type go straight to the caller,
                    // so the server's display type is used here rather than the locally stored
                    // one.
                    super.onRequestResult(pIOrderClient, pApiResponse, menusResponse)

                    val menuList = menusResponse.menus
                    val canPlaceOrder = menusResponse.canPlaceOrder
                    val menuDisplayType = menusResponse.menuDisplayType
                    getMenuListCallback.menuListSuccess(menuList, canPlaceOrder, menuDisplayType)
                }

                override fun onRequestFailed(pJSONObject: JSONObject?, pApiError: ApiError?) {
                    super.onRequestFailed(pJSONObject, pApiError)
                    getMenuListCallback.onError(pApiError)
                }
            }

            try {
                (basketActivity.application as TXDApplication).iOrderClient
                        .getMenus(Accessor.getCurrent().currentVenueId,
                                Accessor.getCurrent().currentSalesAreaId,
                                timeslot,
                                Accessor.getCurrent().orderingMode.id,
                                callback)
            } catch (je: JSONException) {
                // If building the request throws, only the stack trace is printed and neither
                // menuListSuccess nor onError is called, so the caller gets no result.
                je.printStackTrace()
            }

        }

        fun getLocalMenuDisplayType(): MenuDisplayType {
            val menuLayoutType: String
            // With no current sales area, or no stored row for this sales area and ordering mode,
            // the result falls back to BANNER. When several rows match, the first in query order
            // is used.
            if (Accessor.getCurrent().currentSalesArea != null) {
                val salesAreaId = Accessor.getCurrent().currentSalesArea.id
                val mOrderingMode = Accessor.getCurrent().orderingMode.id
                val menuLayoutTypeList = Accessor.getCurrent().daoSession.menuLayoutTypeDao.queryBuilder()
                        .where(MenuLayoutTypeDao.Properties.SalesAreaId.eq(salesAreaId),
                                MenuLayoutTypeDao.Properties.OrderModeId.eq(mOrderingMode)).list()
                if (menuLayoutTypeList != null && menuLayoutTypeList.isNotEmpty()) {
                    menuLayoutType = menuLayoutTypeList[0].menuLayoutType
                    return MenuDisplayType.getMenuDisplayTypeFromName(menuLayoutType)
                }
            }
            return MenuDisplayType.BANNER
        }

        fun getAspectRatioBasedOnType(menuDisplayType: MenuDisplayType): Pair<Float, Float> {
            // The when has no else branch, so adding a MenuDisplayType constant stops this from
            // compiling until it is mapped. HERO_GRID is the only mixed case, giving the normal
            // ratio first and the grid ratio second.
            return when (menuDisplayType) {
                MenuDisplayType.BANNER -> Pair(MenuDisplayType.normalAspectRatio, MenuDisplayType.normalAspectRatio)
                MenuDisplayType.GRID -> Pair(MenuDisplayType.gridAspectRatio, MenuDisplayType.gridAspectRatio)
                MenuDisplayType.HERO_GRID -> Pair(MenuDisplayType.normalAspectRatio, MenuDisplayType.gridAspectRatio)
            }
        }
    }

    /**
     * Receives the outcome of getMenuList: menuListSuccess on a result and onError on a failed
     * request, where the error may be null.
     */
    interface GetMenuListCallback {
        fun menuListSuccess(menuList: MutableList<Menu>, canPlaceOrder: Boolean, menuDisplayType: MenuDisplayType)

        fun onError(apiError: ApiError?)
    }
}
