/*
 * Checks that the menus download and one menu's display-groups download are stored in the
 * database, along with the layout, portions, choice groups and ratios they carry. It also checks
 * that a request for an unknown sales area fails and stores no menus. Each test calls the
 * application's client and records each answer in its callback, then runs the main looper with
 * ApiStandIn.await until every answer is in, and only then reads the DAO session.
 */
package com.txd.api

import com.txd.api.callback.MenuDisplayGroupsCallback
import com.txd.api.callback.MenusCallback
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.txd.api.response.MenuDisplayGroupsResponse
import com.txd.api.response.MenusResponse
import com.xibis.model.Accessor
import com.xibis.txdvenues.ApiStandIn
import com.xibis.txdvenues.TXDApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiDownloadTest {
    @get:Rule
    val api = ApiStandIn()

    private val client = (RuntimeEnvironment.getApplication() as TXDApplication).iOrderClient
    private val session = Accessor.getCurrent().daoSession

    @Test
    fun menusAndTheirDisplayGroupsAreStoredWithEverythingTheyShow() {
        var answers = 0
        client.getMenus(1, 11, null, 1, object : MenusCallback() {
            override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: MenusResponse?) {
                // Calling super keeps the base callback's handling of the result in place, so this
                // override only adds the count.
                super.onRequestResult(client, response, result)
                answers++
            }
        })
        client.getMenuDisplayGroups(1, 11, 101, object : MenuDisplayGroupsCallback() {
            override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: MenuDisplayGroupsResponse?) {
                super.onRequestResult(client, response, result)
                answers++
            }
        })
        // Both requests are sent before waiting, and answers reaches 2 only after both callbacks
        // have run on the main looper that await keeps idling.
        ApiStandIn.await { answers == 2 }

        assertEquals(listOf("Food", "Drinks"), session.menuDao.loadAll().map { it.name })
        assertEquals("GRID", session.menuLayoutTypeDao.loadAll().single().menuLayoutType)
        val groups = session.displayRecordDao.load("501/1").aztecProduct.getPortionById(5011)!!.portionChoiceGroupDisplayList
        assertEquals(listOf("Choose your side", "Extra toppings"), groups.map { it.displayRecord.displayName })
        assertEquals(listOf("Fries" to true, "Side Salad" to false),
                groups[0].displayRecord.aztecChoiceList.map { it.displayRecord.displayName to it.isDefault })
        assertEquals(2, groups[1].displayRecord.aztecChoiceGroup.inclusive)
        assertEquals(6011, session.portionRatioDao.load("5011/31/601").child)
    }

    @Test
    fun anUnknownIdAnswersAnErrorAndStoresNothing() {
        var error: ApiError? = null
        // Only the first argument differs from the successful call, 2 instead of 1. ApiStub
        // answers "Sales area not found" when the sales area is missing or its venueId does not
        // match the request.
        client.getMenus(2, 11, null, 1, object : MenusCallback() {
            override fun onRequestFailed(json: JSONObject?, apiError: ApiError?) {
                error = apiError
            }
        })
        ApiStandIn.await { error != null }

        assertEquals("Sales area not found", error!!.title)
        // This shows that the failed call wrote no menus, but only if the menu table starts empty
        // in each test.
        assertTrue(session.menuDao.loadAll().isEmpty())
    }
}
