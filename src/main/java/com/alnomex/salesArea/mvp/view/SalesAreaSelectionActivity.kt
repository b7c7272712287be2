package com.alnomex.salesArea.mvp.view

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alnomex.deeplink.customdeeplink.CustomDeepLink
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper.Companion.CUSTOM_DEEPLINK_INTENT
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity

/**
 * Lists the current venue's sales areas; the one tapped becomes the current sales area and the
 * menus open.
 */
class SalesAreaSelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val salesAreas = Accessor.getCurrent().currentVenue.salesAreas
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, salesAreas.map { it.displayName })
        list.setOnItemClickListener { _, _, position, _ ->
            Accessor.getCurrent().preferences.salesAreaId = salesAreas[position].id
            redirectToMenuSelection()
        }
        setContentView(list)
        intent.getParcelableExtra<CustomDeepLink>(CUSTOM_DEEPLINK_INTENT)?.let { CustomMenuOrderDeepLink().showDeepLinkDialog(this, it) }
    }
}
