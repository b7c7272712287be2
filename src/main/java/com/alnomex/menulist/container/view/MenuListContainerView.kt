/*
 * Lets the presenter add a fragment by container and tag, and redraw the toolbar.
 */
package com.alnomex.menulist.container.view

import android.app.Fragment

interface MenuListContainerView {
    fun addFragment(containerViewId: Int, fragment: Fragment, tag: String)

    fun refreshToolbar()
}
