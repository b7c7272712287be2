package com.alnomex.start.openapptype

import android.os.Bundle
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.CoreActivity

/**
 * How the app was opened: it loads the venues and opens the first screen with its bundle.
 */
open class OpenAppAsType {

    val initializationBundle: Bundle
        get() = TODO("Custom deep links: from the link to the prompt and the next step")

    fun getVenues(baseActivity: BaseActivity, venueId: Long, showProgress: Boolean) {
        TODO("Custom deep links: from the link to the prompt and the next step")
    }

    fun redirectToNearbyVenues(baseActivity: BaseActivity, bundle: Bundle) {
        TODO("Custom deep links: from the link to the prompt and the next step")
    }

    fun openActivity(coreActivity: CoreActivity, activityClass: Class<*>, clearTask: Boolean, bundle: Bundle, animate: Boolean) {
        TODO("Custom deep links: from the link to the prompt and the next step")
    }
}
