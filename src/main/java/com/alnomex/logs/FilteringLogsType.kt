/*
 * Event kinds of the filtering logs; as Enum values they can be passed to logEventRegister.
 */
package com.alnomex.logs

enum class FilteringLogsType {
    STYLE_CALLING,
    STYLE_FLITER_OPTION_ENABLE
}
