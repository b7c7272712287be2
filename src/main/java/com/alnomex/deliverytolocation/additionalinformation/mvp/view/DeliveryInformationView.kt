/*
 * What the additional information presenter may ask of its screen: the toolbar icon, an empty
 * state, the fields fragment, titles and support text, and closing.
 */
package com.alnomex.deliverytolocation.additionalinformation.mvp.view

import android.view.View
import com.alnomex.customeditfield.fragment.CustomEditFieldFragment

interface DeliveryInformationView {
    fun setToolbar(iconRes: Int)

    /**
     * A null buttonText means the empty view shows no button.
     */
    fun showEmptyView(title: String, message: String, buttonText: String?, listener: View.OnClickListener?)

    fun setFragment(fragment: CustomEditFieldFragment)

    fun hideCloseToolbarIcon()

    fun closeScreen()

    fun setTitle(title: String)

    fun setSubtitle(subtitle: String, prefix: String, suffix: String)

    fun setSupportText(supportText: String)
}
