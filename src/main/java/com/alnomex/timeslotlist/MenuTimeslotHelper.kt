/*
 * Moves on from time slots to the given activity's menu selection screen.
 */
package com.alnomex.timeslotlist

import com.xibis.txdvenues.BaseActivity

class MenuTimeslotHelper {
    companion object {
        /** Goes on to the menus; with no time slots here, they load without one. */
        @JvmStatic
        fun onNavigateToMenu(baseActivity: BaseActivity) {
            baseActivity.redirectToMenuSelection()
        }
    }
}
