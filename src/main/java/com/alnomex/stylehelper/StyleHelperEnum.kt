/*
 * Names the parts of the style passed to StyleHelper.style.
 */
package com.alnomex.stylehelper

/**
 * The parts of the style that StyleHelper applies.
 */
class StyleHelperEnum {
    enum class ENUM {
        LOCATION,
        BUTTON,
        TABLE_VIEW,
        WIDGET
    }
}
