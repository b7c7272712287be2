package com.alnomex.menulist

import com.alnomex.menuSearch.storeTheCrownsBar
import com.alnomex.menulist.util.MenuDisplayType
import com.alnomex.menulist.util.MenuItemHelper
import com.txd.api.response.ApiError
import com.txd.data.Menu
import com.txd.data.MenuDisplayGroupItem
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MenuItemHelperTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * Holds a Triple on success or the error's title on failure. That lets one assertEquals
     * compare either outcome.
     */
    private var answer: Any? = null
    private val callback = object : MenuItemHelper.GetMenuListCallback {
        override fun menuListSuccess(menuList: MutableList<Menu>, canPlaceOrder: Boolean, menuDisplayType: MenuDisplayType) {
            answer = Triple(menuList.map { it.name }, canPlaceOrder, menuDisplayType)
        }

        override fun onError(apiError: ApiError?) {
            answer = apiError!!.title
        }
    }

    private fun menuList(): Any? {
        answer = null
        // The BaseActivity is built but not set up; only the instance is passed to the call.
        MenuItemHelper.getMenuList(Robolectric.buildActivity(BaseActivity::class.java).get(), null, callback)
        ApiStandIn.await { answer != null }
        return answer
    }

    @Test
    fun getMenuListAnswersTheStandInsMenusAndTheirStoredLayoutDecidesTheLocalType() {
        storeTheCrownsBar()
        // Before any menu call the local type is BANNER. After menuList() answers GRID, the local
        // type is GRID too.
        assertEquals(MenuDisplayType.BANNER, MenuItemHelper.getLocalMenuDisplayType())

        assertEquals(Triple(listOf("Food", "Drinks"), true, MenuDisplayType.GRID), menuList())
        assertEquals(MenuDisplayType.GRID, MenuItemHelper.getLocalMenuDisplayType())
        // HERO_GRID gives an aspect ratio of 2.5 to 1.
        assertEquals(2.5f to 1f, MenuItemHelper.getAspectRatioBasedOnType(MenuDisplayType.HERO_GRID))

        Accessor.getCurrent().setCurrentVenue(2)
        // With venue 2 current, the same call fails and onError delivers the title "Sales area not
        // found".
        assertEquals("Sales area not found", menuList())
    }

    @Test
    fun theCalorieRowIsAddedOnlyWhenEnabledAndNotEmpty() {
        val prefs = Preferences.getApplicationSharedPreferences(RuntimeEnvironment.getApplication())
        fun rowsWith(enabled: Boolean, phrase: String): List<String> {
            prefs.edit().putBoolean("shouldDisplayDailyCalorieAllowancePhraseOnMenuKey", enabled)
                    .putString("caloriesAllowancePhraseTitleKey", phrase).commit()
            val rows = mutableListOf(MenuDisplayGroupItem().apply { text = "Mains" })
            MenuItemHelper.addCaloriesAllowance(rows)
            return rows.map { it.itemType + ":" + it.text }
        }

        // The calorie row goes first with item type "textField". The original row keeps its null
        // item type, hence "null:Mains". A disabled flag or an empty phrase leaves only that row.
        assertEquals(listOf("textField:2000 kcal", "null:Mains"), rowsWith(true, "2000 kcal"))
        assertEquals(listOf("null:Mains"), rowsWith(false, "2000 kcal"))
        assertEquals(listOf("null:Mains"), rowsWith(true, ""))
    }
}
