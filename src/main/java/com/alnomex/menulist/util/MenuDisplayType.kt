/*
 * Names the ways menus are laid out and maps a stored name, in any case, to one of them.
 */
package com.alnomex.menulist.util

/**
 * How a sales area's menus are laid out.
 */
enum class MenuDisplayType {
    BANNER,
    GRID,
    HERO_GRID;

    companion object {
        /**
         * Aspect ratios for the layouts; the grid's ratio of 1 is square.
         */
        const val normalAspectRatio = 2.5f
        const val gridAspectRatio = 1f

        /** The type with this name, ignoring case; BANNER for an unknown name. */
        fun getMenuDisplayTypeFromName(name: String): MenuDisplayType =
            values().find { it.name.equals(name, ignoreCase = true) } ?: BANNER
    }
}
