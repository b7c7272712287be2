/*
 * Defines three selection modes, each fixing an error message format and flags for closing the
 * screen after a pick, showing descriptions, nested choices, smooth scrolling and missing prices.
 */
package com.alnomex.choiceselection.util

enum class ConversationalOrderingType(
    val errorMsg: String,
    @get:JvmName("shouldCloseScreenAfterSelect")
    val shouldCloseScreenAfterSelect: Boolean,
    @get:JvmName("showDescription")
    val showDescription: Boolean,
    val isSupportNestedChoices: Boolean,
    val isEnableSmoothScroll: Boolean,
    @get:JvmName("enableMissingPrice")
    val enableMissingPrice: Boolean
) {

    /**
     * This errorMsg has four %s placeholders, so it needs four arguments in order.
     */
    CG_MULTIPLE_CHOICE(
        errorMsg = "%s requires you to add%s %s %s to your basket",
        shouldCloseScreenAfterSelect = false,
        showDescription = true,
        isSupportNestedChoices = true,
        isEnableSmoothScroll = false,
        enableMissingPrice = false
    ),

    /**
     * Only this mode closes the screen after selection, scrolls smoothly and enables missing
     * price.
     */
    CG_SINGLE_REQUIRED(
        errorMsg = "Please select %s %s from %s",
        shouldCloseScreenAfterSelect = true,
        showDescription = true,
        isSupportNestedChoices = true,
        isEnableSmoothScroll =  true,
        enableMissingPrice = true
    ),

    CG_SINGLE_OPTIONAL(
        errorMsg = "",
        shouldCloseScreenAfterSelect = false,
        showDescription = true,
        isSupportNestedChoices = true,
        isEnableSmoothScroll = false,
        enableMissingPrice = false
    )
}
