/*
 * Fills a plain ListView with the venue's sales areas that can order and have a join row for the
 * current ordering mode. A tap stores that area's id in preferences and then redirects according
 * to the mode. If the intent carries a custom deep link, its dialog is shown after the list is
 * set.
 */
package com.alnomex.salesArea.mvp.view

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alnomex.deeplink.customdeeplink.CustomDeepLink
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper.Companion.CUSTOM_DEEPLINK_INTENT
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink
import com.txd.data.Basket.EOrderingMode
import com.txd.data.JoinSalesAreaServiceModeDao
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity

/**
 * Lists the current venue's sales areas that can order with the current ordering mode; the one
 * tapped becomes the current sales area and the next screen of that mode opens.
 */
class SalesAreaSelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = Accessor.getCurrent().orderingMode
        val salesAreas = Accessor.getCurrent().currentVenue.salesAreas.filter {
            // Runs one count query per sales area. An area with no join row for mode.id is left
            // out even when canOrder is true.
            it.canOrder && Accessor.getCurrent().daoSession.joinSalesAreaServiceModeDao.queryBuilder().where(
                JoinSalesAreaServiceModeDao.Properties.SalesAreaId.eq(it.id), JoinSalesAreaServiceModeDao.Properties.ServiceMode.eq(mode.id)).count() > 0
        }
        val list = ListView(this)
        // The rows and salesAreas share indices, so position picks the area that the tapped row
        // shows.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, salesAreas.map { it.displayName })
        list.setOnItemClickListener { _, _, position, _ ->
            Accessor.getCurrent().preferences.salesAreaId = salesAreas[position].id
            // Pay my bill goes to its own screen, and delivery and click and collect go to time
            // slots first. Every other mode goes straight to menu selection.
            when (mode) {
                EOrderingMode.PAY_MY_BILL -> redirectToPMB()
                EOrderingMode.DELIVERY_TO_LOCATION, EOrderingMode.CLICK_AND_COLLECT -> redirectToTimeSlot()
                else -> redirectToMenuSelection()
            }
        }
        setContentView(list)
        intent.getParcelableExtra<CustomDeepLink>(CUSTOM_DEEPLINK_INTENT)?.let { CustomMenuOrderDeepLink().showDeepLinkDialog(this, it) }
    }
}
