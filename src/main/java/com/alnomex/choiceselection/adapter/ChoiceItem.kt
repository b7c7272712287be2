/*
 * Mutable state of one choice row, shared by the adapter that draws it and the helpers that fill,
 * price and select it; the activity changes these fields and then asks the adapter to redraw.
 */
package com.alnomex.choiceselection.adapter

import android.text.SpannableStringBuilder
import com.txd.data.AztecChoice
import com.txd.data.BasketItem

/**
 * One row of the choice list: a choice of a group, or an upsell choice.
 */
class ChoiceItem {
    var canChoiceBeDisplayed = false
    var choiceName = SpannableStringBuilder()
    var choiceGroupMin = 0
    var choiceGroupMax = 0
    var isSingleChoice = false
    var aztecChoice: AztecChoice? = null
    var isDefault = false
    var choiceGroupIndex = 0
    var choiceIndex = 0
    var choiceImageUrl = ""
    var isOutOfStock = false
    var portionId = 0
    /**
     * Nullable: the adapter shows the group header only for true, so null hides it just as false
     * does.
     */
    var showChoiceGroup: Boolean? = null
    var choiceGroupName = ""
    var choiceGroupDesc = ""
    var choiceGroupSelectionInfo = ""
    var choiceGroupRequireOptionalText = ""
    var portionChoiceGroupId = ""
    var basketItem: BasketItem? = null
    var choiceCalories = ""
    var choiceDesc = ""
    var choiceNestedDesc = ""
    var isSelected = false
    var inclusiveForGroup = 0
    var reachedMax = false
    var reachedConditionalMax = false
    /**
     * -1 marks a choice without a price; the adapter prints a price only when it is above 0.
     */
    var choicePrice = -1f
    var choiceUnavailable = false
    var hasNestedChoice = false
}
