package com.alnomex.portiondialog

import android.view.View
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView

class PortionHelper {
    companion object {
        fun scrollNestedScrollView(stickyView: View?, stickyContainer: FrameLayout, scrollView: NestedScrollView) {
            TODO("Custom deep links: from the link to the prompt and the next step")
        }
    }
}
