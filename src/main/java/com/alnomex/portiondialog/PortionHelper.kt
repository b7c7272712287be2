/*
 * Scrolls a NestedScrollView down to the bottom edge of a sticky view.
 */
package com.alnomex.portiondialog

import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView

class PortionHelper {
    companion object {
        /** Scrolls down to the sticky view, or else to the sticky container, so that it shows. */
        fun scrollNestedScrollView(stickyView: View?, stickyContainer: FrameLayout, scrollView: NestedScrollView) {
            // bottom is measured in the parent's coordinates; for example, a bottom of 800 scrolls
            // to y 800.
            scrollView.smoothScrollTo(0, (stickyView ?: stickyContainer).bottom)
        }
    }
}
