/*
 * Builds the list of choice rows for a parent BasketItem's choice groups and answers the
 * selection, pricing and availability questions those rows raise. getChoiceList walks each portion
 * choice group display on a background task, turns every AztecChoice into a ChoiceItem, and marks
 * each row selected either from its default flag or from the item's stored child tree. It then
 * hands the finished list to a listener. Later calls such as deselectOtherChoices, reviewThePrices
 * and updateChoiceListIfMaxChoiceReached change those same ChoiceItem objects in place as
 * selections change. Portion ids are resolved through PortionRatio rows keyed by parent portion,
 * choice group and choice ids, and BasketItem trees are read only after a DAO session is attached.
 * A caller-owned list of (group index, choice index) pairs records selection order and is passed
 * into pricing.
 */
package com.alnomex.choiceselection.helper

import android.content.Intent
import android.os.AsyncTask
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.util.Log
import com.txd.data.AztecChoice
import com.txd.data.AztecPortion
import com.txd.data.BasketItem
import com.txd.data.PortionChoiceGroupDisplay
import com.txd.data.PortionRatioDao
import com.xibis.model.Accessor
import com.xibis.txdvenues.CoreActivity
import com.xibis.txdvenues.adapters.BasketableListAdapter
import com.alnomex.basket.mvp.BasketHelper
import com.alnomex.calories.CaloriesHelper
import com.alnomex.choiceselection.adapter.ChoiceItem
import com.alnomex.choiceselection.util.ConversationalOrderingType
import com.alnomex.choiceselection.util.ConversationalOrderingTypeFactory
import com.alnomex.choiceselection.view.ChoiceSelectionActivity
import com.alnomex.stylehelper.StyleHelper
import com.alnomex.upselling.AndedUpsellHelper

/**
 * Has no state of its own; every member sits on the companion object, so callers use
 * ChoiceHelper.method without an instance.
 */
class ChoiceHelper {

    companion object {

        /**
         * Callback for getChoiceList; it is invoked once per call, from the AsyncTask worker
         * thread rather than the main thread, so UI work inside it must be posted back to the main
         * thread.
         */
        interface ChoiceHelperListener {
            fun onChoiceListGenerated(itemList: List<ChoiceItem>?)
        }

        /**
         * Runs on AsyncTask.execute, so it returns at once and the result arrives only through the
         * listener. parentBasketItem must be non-null: a null parent passes
         * getPortionChoiceGroupDisplays but then throws inside the task, and the listener is never
         * called. parentChoicePortion and parentInclusive use -1 to mean no override from a
         * parent. selectionOrderChoice is mutated while the list is built.
         */
        fun getChoiceList(parentBasketItem: BasketItem?, currentQuantity: Int, parentChoicePortion: Int, isNestedChoice: Boolean, isEditing: Boolean, parentInclusive: Int, listener: ChoiceHelperListener, selectionOrderChoice: ArrayList<Pair<Int, Int>>) {
            AsyncTask.execute {
                val choiceList = ArrayList<ChoiceItem>()
                val portionChoiceGroupDisplays = getPortionChoiceGroupDisplays(parentBasketItem)
                // The DAO session must be attached before the flat tree is built, because reading
                // children goes through that session.
                parentBasketItem!!.__setDaoSession(Accessor.getCurrent().daoSession)
                val allChoices = ArrayList<BasketItem>()
                // allChoices holds the parent itself plus every descendant, depth first;
                // isSelectionDone matches each row against this snapshot.
                getFlatListOfAllNestedChoices(allChoices, parentBasketItem)
                // Total selected quantity per group; it is used after the loop to detect
                // single-select groups that hold too many selections.
                val selectionPerGroup = HashMap<PortionChoiceGroupDisplay, Int>()
                portionChoiceGroupDisplays.forEachIndexed { choiceGroupIndex, lPortionChoiceGroupDisplay ->
                    val portionIdParent = if (parentChoicePortion != -1) parentChoicePortion else lPortionChoiceGroupDisplay.portionId
                    val aztecChoiceGroup = lPortionChoiceGroupDisplay.displayRecord.aztecChoiceGroup
                    // true only for the first displayable choice of the group, null before it, false after it
                    var showChoiceGroup: Boolean? = null
                    var selectedQuantity = 0
                    lPortionChoiceGroupDisplay.displayRecord.aztecChoiceList.forEachIndexed { choiceIndex, aztecChoice ->
                        val choiceItem = ChoiceItem()
                        choiceItem.canChoiceBeDisplayed = canChoiceBeDisplayed(choiceGroupIndex, choiceIndex, parentBasketItem, aztecChoice, portionIdParent)
                        if (choiceItem.canChoiceBeDisplayed) {
                            // Trace for choices [hidden, shown, hidden, shown]: showChoiceGroup
                            // goes null, true, true, false, because a hidden row keeps whatever
                            // value came before it.
                            showChoiceGroup = showChoiceGroup == null
                        }
                        choiceItem.choiceName = SpannableStringBuilder(getChoiceTitle(aztecChoice))
                        choiceItem.choiceGroupMin = aztecChoiceGroup.minimum
                        choiceItem.choiceGroupMax = getMaximumForChoiceGroupDisplay(lPortionChoiceGroupDisplay)
                        choiceItem.isSingleChoice = isRequiredSingleChoiceGroup(choiceItem.choiceGroupMin, choiceItem.choiceGroupMax)
                        choiceItem.aztecChoice = aztecChoice
                        choiceItem.isDefault = aztecChoice.isDefault
                        choiceItem.choiceGroupIndex = choiceGroupIndex
                        choiceItem.choiceIndex = choiceIndex
                        choiceItem.choiceImageUrl = getChoiceImage(aztecChoice)
                        choiceItem.isOutOfStock = ChoicePriceHelper.isOutOfStock(aztecChoice.displayRecord)
                        choiceItem.portionId = lPortionChoiceGroupDisplay.portionId
                        choiceItem.showChoiceGroup = showChoiceGroup
                        choiceItem.choiceGroupName = getChoiceGroupName(lPortionChoiceGroupDisplay)
                        choiceItem.choiceGroupDesc = getChoiceGroupDescription(lPortionChoiceGroupDisplay)
                        choiceItem.choiceGroupSelectionInfo = getChoiceGroupSelectionInfo(lPortionChoiceGroupDisplay, isNestedChoice)
                        choiceItem.choiceGroupRequireOptionalText = getChoiceGroupRequireOptionalText(lPortionChoiceGroupDisplay, isNestedChoice)
                        choiceItem.portionChoiceGroupId = lPortionChoiceGroupDisplay.id
                        // When editing, the row reuses the matching stored child so its quantity
                        // and nested children carry over; otherwise it holds a freshly converted
                        // item.
                        choiceItem.basketItem = getBasketItem(isEditing, choiceItem, parentChoicePortion, currentQuantity, parentBasketItem)
                        choiceItem.choiceCalories = CaloriesHelper.getCaloriesFromBasketItem(choiceItem.basketItem)
                        choiceItem.choiceDesc = getChoiceDescription(aztecChoice)
                        // The nested description comes from the stored child that matches this
                        // row, so only choices already saved with sub-choices get text here.
                        choiceItem.choiceNestedDesc = getNestedChoiceDescription(findBasketChild(choiceItem.basketItem!!, parentBasketItem))
                        // Defaults count as selected only for a new item; when editing, only what
                        // is stored in the tree counts.
                        choiceItem.isSelected = (aztecChoice.isDefault && !isEditing) || isSelectionDone(allChoices, parentBasketItem, choiceItem, aztecChoiceGroup.id)
                        if (choiceItem.isSelected && choiceItem.basketItem != null) {
                            // Sums quantities, not row counts, so one selected choice with
                            // quantity 2 adds 2.
                            selectedQuantity += choiceItem.basketItem!!.quantity
                        }
                        choiceItem.inclusiveForGroup = getInclusiveForChoiceGroupDisplay(lPortionChoiceGroupDisplay, parentInclusive)
                        // Runs for every row in group and choice order, so selected pairs are
                        // appended in list order and rows that are not selected are dropped from
                        // the shared order.
                        updateSelectionOrderList(choiceItem, selectionOrderChoice)
                        choiceList.add(choiceItem)
                    }
                    selectionPerGroup[lPortionChoiceGroupDisplay] = selectedQuantity
                }
                if (isEditing && !isNestedChoice) {
                    // Needs the complete per-group totals, so it runs only after every group has
                    // been built; nested screens are not checked.
                    clearSelectionIfConversationalOrderingChanged(selectionPerGroup, choiceList)
                }
                // Upsell rows are appended after all choice group rows, so the group rows keep
                // their list positions.
                choiceList.addAll(checkUpsell(parentBasketItem, isEditing))
                listener.onChoiceListGenerated(choiceList)
            }
        }

        /**
         * Returns false as soon as one group has no displayable choice, and true for a portion
         * with no groups at all. The display list is copied into a new ArrayList before it is
         * iterated.
         */
        fun checkIfPortionHasChoiceGroupConfigured(aztecPortion: AztecPortion): Boolean {
            val lPortionChoiceGroupDisplays =  ArrayList(aztecPortion.portionChoiceGroupDisplayList)
            lPortionChoiceGroupDisplays.forEach { lPortionChoiceGroupDisplay ->
                val lportionId =  lPortionChoiceGroupDisplay.portionId
                // every group needs at least one choice that can be displayed
                if (lPortionChoiceGroupDisplay.displayRecord.aztecChoiceList.none { lAztecChoice -> this.canChoiceBeDisplayed(lAztecChoice, lportionId) }) {
                    return false
                }
            }
            return true
        }



        /**
         * True when getPortionChoiceGroupDisplays resolves at least one group by any of its three
         * sources.
         */
        fun checkIfProductHasChoiceAttached(parentBasketItem: BasketItem): Boolean {
            val portionList: List<PortionChoiceGroupDisplay> = getPortionChoiceGroupDisplays(parentBasketItem)
            return portionList.isNotEmpty()
        }


        /**
         * Reads the choice id out of a slash-separated id and resolves the nested portion through
         * findPortionId. For a portionChoiceGroup id "12/34/56" it takes the text between the
         * first and last slash, 34; for displayRecordUId "78/…" it takes 78. Both paths need
         * numeric segments, and the first needs two slashes, or substring/toLong throws. With
         * neither source present, -1 is used as the choice id.
         */
        fun getPortionIdForNestedChoice(basketItem: BasketItem, parentPortionId: Int): Int {
            var portionRefereceID: Long = -1
            if (basketItem.portionChoiceGroup != null)
                portionRefereceID = basketItem.portionChoiceGroup.id.substring(basketItem.portionChoiceGroup.id.indexOf("/") + 1, basketItem.portionChoiceGroup.id.lastIndexOf("/")).toLong()
            else if (basketItem.displayRecordUId != null)
                portionRefereceID = basketItem.displayRecordUId.substring(0, basketItem.displayRecordUId.indexOf("/")).toLong()
            return findPortionId(parentPortionId, portionRefereceID, basketItem.choiceGroupId)
        }

        /**
         * Answers whether the selected choice's product has its own choice groups for the group's
         * portionId. It returns false only when that portion is missing or has no choice group
         * displays; a choice without a displayRecord is treated as an owner and returns true.
         */
        fun isSubChoiceOwner(pPortionChoiceGroupDisplay: PortionChoiceGroupDisplay, selectedChoice: AztecChoice): Boolean {
            if (selectedChoice.displayRecord != null) {
                val portionTmp = selectedChoice.displayRecord.aztecProduct.getPortionById(pPortionChoiceGroupDisplay.portionId)
                if (portionTmp == null || portionTmp.portionChoiceGroupDisplayList.size <= 0)
                    return false
            }
            return true
        }


        /**
         * Resolves the choice's portion on its own product through the PortionRatio mapping. It
         * returns null when the choice has no displayRecordUId, no displayRecord or no product.
         */
        fun findPortion(aztecChoice: AztecChoice, portionIdParent: Int): AztecPortion? {
            if (aztecChoice.displayRecordUId != null && aztecChoice.displayRecordUId.isNotEmpty()) {
                val portionId = findPortionId(portionIdParent, aztecChoice.displayRecordUId.split("/")[0].toLong(), aztecChoice.choiceGroupId)
                if (aztecChoice.displayRecord != null)
                    if (aztecChoice.displayRecord.aztecProduct != null)
                        return aztecChoice.displayRecord.aztecProduct.getPortionById(portionId)
            }
            return null
        }


        /**
         * Requires a non-empty display name and a portion on the choice's product at the
         * ratio-mapped id. The && short-circuit means displayRecord is dereferenced only after the
         * name check proves it non-null. The ratio lookup, however, runs first and always needs
         * displayRecordUId.
         */
        fun canChoiceBeDisplayed(aztecChoice: AztecChoice, portionIdParent: Int): Boolean {
            val needHasName = ifAztecChoiceHasDisplayName(aztecChoice)
            val lAztecPortionRatio = getAztecPortionRatio(aztecChoice, portionIdParent)
            return needHasName && aztecChoice.displayRecord.aztecProduct.getPortionById(lAztecPortionRatio) != null
        }

        /**
         * Uses the first segment of displayRecordUId as the choice id, e.g. "15/…" gives 15. The
         * result is -1 when no PortionRatio row exists.
         */
        fun getAztecPortionRatio(aztecChoice: AztecChoice, portionIdParent: Int): Int {
            val pathFromRoot = aztecChoice.displayRecordUId.split("/")[0].toLong()

            return findPortionId(portionIdParent, pathFromRoot, aztecChoice.choiceGroupId)
        }

        /**
         * Same test as the two-argument overload, with one addition: a choice that owns nested
         * choices still shows when its ratio lookup found a row (any value above -1), even if its
         * product portion or name check fails.
         */
        fun canChoiceBeDisplayed(choiceGroupIndex: Int, choiceIndex: Int, parentBasketItem: BasketItem?, aztecChoice: AztecChoice, portionIdParent: Int): Boolean {
            val needHasName = ifAztecChoiceHasDisplayName(aztecChoice)
            val lAztecPortionRatio = getAztecPortionRatio(aztecChoice, portionIdParent)
            return (needHasName && aztecChoice.displayRecord.aztecProduct.getPortionById(lAztecPortionRatio) != null) ||
                    (isHasNestedChoices(parentBasketItem, choiceGroupIndex, choiceIndex) && lAztecPortionRatio > -1)
        }

        fun getMaximumForChoiceGroupDisplay(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay): Int {
            return lPortionChoiceGroupDisplay.displayRecord.aztecChoiceGroup.maximum
        }

        fun getChoiceGroupSelectionInfo(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay, isNestedChoice: Boolean): String {
            return getChoiceGroupSelectionInfo(lPortionChoiceGroupDisplay.displayRecord.aztecChoiceGroup.minimum, lPortionChoiceGroupDisplay.displayRecord.aztecChoiceGroup.maximum, isNestedChoice)
        }

        /**
         * Builds the hint only for top-level groups; nested screens get "". Min 0, max 3 gives
         * "Select up to 3 choices"; min 2, max 2 gives "Select 2 choices"; min 1, max 3 gives
         * "Select at least 1 choice", with the maximum not shown.
         */
        fun getChoiceGroupSelectionInfo(minimum: Int, maximum: Int, isNestedChoice: Boolean): String {
            var mustSelectedNumberTxt = ""
            // The else branches bind to the inner if, so the whole min/max chain is the body of
            // the !isNestedChoice test.
            if (!isNestedChoice)
                if (minimum == 0)
                    mustSelectedNumberTxt = String.format("Select up to %s %s", maximum, getChoicePluralName(maximum))
                else if (minimum == maximum)
                    mustSelectedNumberTxt = String.format("Select %s %s", maximum, getChoicePluralName(maximum))
                else
                    mustSelectedNumberTxt = String.format("Select at least %s %s", minimum, getChoicePluralName(minimum))
            return mustSelectedNumberTxt
        }

        /**
         * A minimum of 0 marks the group Optional; any other minimum marks it Required. Nested
         * screens get "".
         */
        fun getChoiceGroupRequireOptionalText(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay, isNestedChoice: Boolean): String {
            val associatedDisplayRecord = lPortionChoiceGroupDisplay.displayRecord
            return if (isNestedChoice)
                ""
            else if (associatedDisplayRecord.aztecChoiceGroup.minimum == 0)
                "Optional"
            else
                "Required"
        }

        /**
         * A choice without its own displayRecord takes the name of its portion choice group
         * display; a null choice gives "".
         */
        fun getChoiceTitle(lAztecChoice: AztecChoice?): String {
            var lChoiceTitle = ""
            if (lAztecChoice != null) {
                lChoiceTitle = if (lAztecChoice.displayRecord != null)
                    lAztecChoice.displayRecord.displayName
                else
                    lAztecChoice.portionChoiceGroupDisplay.displayRecord.displayName
            }
            return lChoiceTitle
        }

        fun isRequiredSingleChoiceGroup(min: Int, max: Int): Boolean {
            return ConversationalOrderingTypeFactory.getCOType(min, max) == ConversationalOrderingType.CG_SINGLE_REQUIRED
        }

        /**
         * Builds the PortionRatio key as parent/choiceGroup/choice, e.g. parent 5, group 20,
         * choice 7 gives "5/20/7". It then runs a synchronous query on the current DAO session.
         * The first row's child is converted to Int, and no row gives -1, which callers treat as
         * "no portion".
         */
        fun findPortionId(parentId: Int, choiceId: Long, choiceGroupId: Long): Int {
            val idFormat = parentId.toString() + "/" + choiceGroupId + "/" + choiceId
            val query = Accessor.getCurrent().getDaoSession().portionRatioDao.queryBuilder().where(PortionRatioDao.Properties.Id.eq(idFormat)).build().list()
            return if (query.isNotEmpty()) query.get(0).child.toInt() else -1
        }

        /**
         * Rebuilds the flattened tree on every call, including the parent itself at the front, and
         * returns the first entry that matches. Items with a displayRecordUId match on that id
         * plus choiceIndex. Items without one match on portionChoiceGroupDisplayId plus
         * choiceIndex. Returns null when nothing matches.
         */
        fun findBasketChild(choiceBasketItem: BasketItem, parentBasketItem: BasketItem): BasketItem? {
            val flatBasketItemChildrenList = ArrayList<BasketItem>()
            getFlatListOfAllNestedChoices(flatBasketItemChildrenList, parentBasketItem)
            flatBasketItemChildrenList.forEach { basketItemChild ->
                if (choiceBasketItem.displayRecordUId != null &&
                        basketItemChild.displayRecordUId != null &&
                        choiceBasketItem.displayRecordUId.equals(basketItemChild.displayRecordUId) &&
                        choiceBasketItem.choiceIndex == basketItemChild.choiceIndex) {
                    return basketItemChild
                } else if (choiceBasketItem.displayRecordUId == null &&
                        choiceBasketItem.portionChoiceGroupDisplayId.equals(basketItemChild.portionChoiceGroupDisplayId) &&
                        choiceBasketItem.choiceIndex == basketItemChild.choiceIndex) {
                    return basketItemChild
                }
            }
            return null
        }


        /**
         * Only multiple-choice groups get reachedMax recomputed; rows in other group types keep
         * whatever value they already had.
         */
        fun updateChoiceListIfMaxChoiceReached(choiceList: MutableList<ChoiceItem>) {
            val selectionMap = AddChoiceToBasketHelper.getSelectionMap(choiceList)
            choiceList.forEachIndexed { index, item ->
                if (ConversationalOrderingTypeFactory.getCOType(item.choiceGroupMin, item.choiceGroupMax) == ConversationalOrderingType.CG_MULTIPLE_CHOICE) {
                    item.reachedMax = ifChoiceReachedMax(item, selectionMap)
                    choiceList[index] = item
                }
            }
        }

        /**
         * Needs an entry for the row's group in selectionMap or the !! throws. With an entry whose
         * first value is 3 and a group maximum of 3, the result is true.
         */
        fun ifChoiceReachedMax(choiceItem: ChoiceItem, selectionMap: HashMap<Int, Pair<Int, ChoiceItem>>): Boolean = selectionMap[choiceItem.choiceGroupIndex]!!.first >= choiceItem.choiceGroupMax

        /**
         * -1 means no parent override, so the group's own inclusive count applies; any other
         * value, including 0, replaces it. For example, -1 with a group inclusive of 2 gives 2,
         * and 0 gives 0.
         */
        fun getInclusiveForChoiceGroupDisplay(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay, parentInclusive: Int): Int {
            return if (parentInclusive == -1) lPortionChoiceGroupDisplay.displayRecord.aztecChoiceGroup.inclusive else parentInclusive
        }

        fun getChoiceGroupName(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay): String {
            return if (lPortionChoiceGroupDisplay.displayRecord != null) lPortionChoiceGroupDisplay.displayRecord.displayName else ""
        }

        fun getChoiceGroupDescription(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay): String {
            // A missing display record and a missing description both produce "".
            val lChoiceGroupDisplayRecord = lPortionChoiceGroupDisplay.displayRecord?:return ""
            return if (lChoiceGroupDisplayRecord.displayDescription != null) lChoiceGroupDisplayRecord.displayDescription else ""
        }

        fun getChoiceImage(aztecChoice: AztecChoice): String {
            return if (aztecChoice.displayRecord != null && aztecChoice.displayRecord.choiceImage != null) aztecChoice.displayRecord.choiceImage else ""
        }

        /**
         * The styled description from StyleHelper is converted to a plain String, so any span
         * styling is lost; without a displayRecord, the group's description is used instead.
         */
        fun getChoiceDescription(aztecChoice: AztecChoice): String {
            return if (aztecChoice.displayRecord != null) {
                StyleHelper.getInstance().getDescriptionText(aztecChoice.displayRecord).toString()
            } else {
                aztecChoice.portionChoiceGroupDisplay.displayRecord.displayDescription
            }
        }

        fun getNestedChoiceDescription(basketItem: BasketItem?): String {
            // The session is attached first because getLastLevelNestedChoiceName reads children. A
            // non-empty name N is returned as "(N)"; a null item or an empty description gives "".
            basketItem?.__setDaoSession(Accessor.getCurrent().daoSession)
            val lastLevelNestedChoiceName = getLastLevelNestedChoiceName(basketItem)
            return if (lastLevelNestedChoiceName.isNotEmpty()) "($lastLevelNestedChoiceName)" else ""
        }

        fun getLastLevelNestedChoiceName(basketItem: BasketItem?): String {
            if (basketItem != null) {
                val nestedChoices = ArrayList<BasketItem>()
                // Each direct child's subtree is collected into one list, and the descriptions are
                // built from that list against this item as parent.
                for (child in basketItem.children) {
                    BasketableListAdapter.collect(nestedChoices, child)
                }
                return BasketableListAdapter.getDescription(BasketHelper.getDescriptions(nestedChoices, basketItem, false).second, false)
            }
            return ""
        }

        /**
         * Applies a tap at position. For single-select types, every row in the same group, the
         * tapped one included, is deselected and has its nested choices deleted. The tapped row is
         * then selected again unless it was already selected in an optional group. An optional
         * group therefore toggles off, while a required group stays on with its nested choices
         * cleared.
         */
        fun deselectOtherChoices(choiceList: MutableList<ChoiceItem>, position: Int, conversationalOrderingType: ConversationalOrderingType, parentBasketItem: BasketItem?) {
            val currentChoice = choiceList[position]
            val previousSelectedValue = currentChoice.isSelected
            when (conversationalOrderingType) {
                ConversationalOrderingType.CG_SINGLE_OPTIONAL,
                ConversationalOrderingType.CG_SINGLE_REQUIRED -> {
                    choiceList.forEachIndexed { index, item ->
                        if (currentChoice.choiceGroupIndex == item.choiceGroupIndex) {
                            if (conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_REQUIRED || conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_OPTIONAL) {
                                item.isSelected = false
                                clearTheNestedChoice(item, parentBasketItem)
                            }
                        }
                        choiceList[index] = item
                    }
                    if (!previousSelectedValue || (previousSelectedValue && conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_REQUIRED)) {
                        currentChoice.isSelected = true
                        choiceList[position] = currentChoice
                    }
                    // A selected default in a single-select group has its quantity reset to 1.
                    if (currentChoice.isSelected && currentChoice.isDefault) {
                        if (currentChoice.basketItem != null) {
                            currentChoice.basketItem!!.quantity = 1
                        }
                        choiceList[position] = currentChoice
                    }
                }
                else -> {
                    // Multiple-choice and other types simply toggle the tapped row, and its basket
                    // item quantity is reset to 1 whether the row turns on or off.
                    currentChoice.isSelected = !previousSelectedValue
                    if (currentChoice.basketItem != null) {
                        currentChoice.basketItem!!.quantity = 1
                    }
                    choiceList[position] = currentChoice
                }
            }
        }

        /**
         * Needs non-null choiceItem.basketItem and parentBasketItem because of the !! operators.
         * It runs deleteDeep on the matching stored child when that child has a children list,
         * then resets the row's own basket item children, so both the saved tree and the row lose
         * their nested picks.
         */
        fun clearTheNestedChoice(choiceItem: ChoiceItem, parentBasketItem: BasketItem?) {
            choiceItem.choiceNestedDesc = ""
            val nestedBasketItem = findBasketChild(choiceItem.basketItem!!, parentBasketItem!!)
            if (nestedBasketItem != null && nestedBasketItem.children != null) {
                nestedBasketItem.deleteDeep()
            }
            choiceItem.basketItem!!.resetChildren()
        }

        /**
         * A selected row that is out of stock still counts here, so it can be deselected.
         */
        fun isDeselectableUnavailableItem(choiceItem: ChoiceItem): Boolean {
            return choiceItem.isOutOfStock && choiceItem.isSelected
        }

        /**
         * Returns the list index of the first row of the next group, e.g. groups [0,0,1,1] from
         * group 0 gives 2. It returns -1 when the current type does not enable smooth scroll, when
         * the group index is already in selectionOrder, or when no later group exists.
         * selectionOrder here holds group indices, not pairs.
         */
        fun getNextChoiceToJumpTo(choiceItem: ChoiceItem, choiceList: List<ChoiceItem>, selectionOrder: ArrayList<Int>? = null): Int {
            val nextChoiceGroupIndex = choiceItem.choiceGroupIndex + 1
            var indexOfNextOptionalChoiceGroup = -1
            val currentChoiceGroupType = ConversationalOrderingTypeFactory.getCOType(choiceItem.choiceGroupMin, choiceItem.choiceGroupMax)
            val isAlreadySelected = if (selectionOrder != null) selectionOrder.contains(choiceItem.choiceGroupIndex) else false
            if (currentChoiceGroupType.isEnableSmoothScroll && !isAlreadySelected) {
                choiceList.forEachIndexed { index, item ->
                    if (item.choiceGroupIndex == nextChoiceGroupIndex && indexOfNextOptionalChoiceGroup == -1) {
                        indexOfNextOptionalChoiceGroup = index
                        // This only ends the current lambda call; the == -1 guard is what keeps
                        // the first match.
                        return@forEachIndexed
                    }
                }
            }
            return indexOfNextOptionalChoiceGroup
        }

        /**
         * Opens ChoiceSelectionActivity in nested mode with an available maximum of 1. basketItem
         * must be Parcelable or the cast throws. The portion-id key includes a trailing space, so
         * the reading side must use the identical string.
         */
        fun getNestedChoiceIntent(coreActivity: CoreActivity, basketItem: BasketItem?, position: Int, parentPortionId: Int, amendTopLevelChoice: Boolean, parentInclusive: Int): Intent {
            return Intent(coreActivity, ChoiceSelectionActivity::class.java)
                    .putExtra("INTENTKEY_PARENT_BASKETITEM", basketItem as Parcelable?)
                    .putExtra("INTENTKEY_AVAILABLE_MAX", 1)
                    .putExtra("INTENTKEY_PARENT_PORTION_ID ", parentPortionId)
                    .putExtra("INTENTKEY_IS_NESTED_CHOICES", true)
                    .putExtra("INTENTKEY_PARENT_SELECTED_POSITION", position)
                    .putExtra("INTENTKEY_AMEND_TOP_LEVEL_CHOICE", amendTopLevelChoice)
                    .putExtra("INTENTKEY_INCLUSIVE", parentInclusive)
        }

        fun getPortionChoiceGroupContainer(parentBasketItem: BasketItem?, choiceGroupIndex: Int): PortionChoiceGroupDisplay? {
            // Returns null when choiceGroupIndex is past the end of the resolved groups; a
            // negative index is not guarded.
            return if (getPortionChoiceGroupDisplays(parentBasketItem).size > choiceGroupIndex) getPortionChoiceGroupDisplays(parentBasketItem).get(choiceGroupIndex) else null
        }

        /**
         * Tries three sources in order. A parent with both displayRecord and aztecPortion yields
         * all of the portion's group displays. Otherwise the parent's subPortionChoiceContainer is
         * used, and failing that, a lookup by portionChoiceGroupDisplayId. The last two yield at
         * most one group, and a null parent gives an empty list.
         */
        fun getPortionChoiceGroupDisplays(parentBasketItem: BasketItem?): List<PortionChoiceGroupDisplay> {
            val portionChoiceGroupDisplays = ArrayList<PortionChoiceGroupDisplay>()
            if (parentBasketItem != null) {
                if (parentBasketItem.displayRecord != null && parentBasketItem.aztecPortion != null) {
                    portionChoiceGroupDisplays.addAll(parentBasketItem.aztecPortion.portionChoiceGroupDisplayList)
                } else {
                    if (parentBasketItem.subPortionChoiceContainer != null) {
                        portionChoiceGroupDisplays.add(parentBasketItem.subPortionChoiceContainer)
                    } else {
                        val portionChoiceContainer = BasketItem.getSafePortionChoiceGroupDisplay(parentBasketItem.portionChoiceGroupDisplayId)
                        if (portionChoiceContainer != null) {
                            portionChoiceGroupDisplays.add(portionChoiceContainer)
                        }
                    }
                }
            }
            return portionChoiceGroupDisplays
        }

        fun ifAztecChoiceHasDisplayName(aztecChoice: AztecChoice): Boolean =
                aztecChoice.displayRecord != null && aztecChoice.displayRecord.displayName != null && aztecChoice.displayRecord.displayName.isNotEmpty()

        /**
         * Gives the position of the (group, choice) pair in the selection order, e.g.
         * [(0,1),(2,0)] with group 2, choice 0 gives 1, and -1 when the pair is absent.
         */
        fun getSelectionOrderIndex(choiceGroupIndex: Int, choiceIndex: Int, selectionOrderChoice: ArrayList<Pair<Int, Int>>): Int {
            selectionOrderChoice.forEachIndexed { _, item ->
                if (item.first == choiceGroupIndex && item.second == choiceIndex) {
                    return selectionOrderChoice.indexOf(item)
                }
            }
            return -1
        }

        /**
         * A choice is available only when all four conditions hold: it is in stock; it is not
         * potentially unavailable; it has no nested choices or its type supports them; and its
         * portion resolved or its group is single-required. Any failed condition makes the result
         * true.
         */
        fun isChoiceUnavailable(potentialPrice: Float, isSelectionDone: Boolean, lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay, parentBasketItem: BasketItem?, aztecChoice: AztecChoice, aztecPortion: AztecPortion?, section: Int, relativePosition: Int, parentInclusive: Int): Boolean {
            val conversationalOrderingType = getConversationalTypeFromChoiceGroup(lPortionChoiceGroupDisplay)
            val inclusiveForChoiceGroup = getInclusiveForChoiceGroupDisplay(lPortionChoiceGroupDisplay, parentInclusive)
            if (ChoicePriceHelper.missingStandardPrice(aztecChoice.displayRecord, aztecPortion)) {
                conversationalOrderingType.enableMissingPrice
            }
            return !(!ChoicePriceHelper.isOutOfStock(aztecChoice.displayRecord) && !isPotentialChoiceUnavailable(
                potentialPrice, isSelectionDone, inclusiveForChoiceGroup, section, relativePosition,
                parentBasketItem, conversationalOrderingType) &&
                    ( (!isHasNestedChoices(parentBasketItem, section, relativePosition)) || conversationalOrderingType.isSupportNestedChoices) &&
                    (aztecPortion != null ||
                            (conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_REQUIRED)))
        }

        /**
         * A potential price of -1 is the unavailable marker. Multiple-choice groups only add "not
         * selected" to it. Single-required groups also need an inclusive count of 0 and no nested
         * choices. Every other type needs inclusive 0, so a single-optional row priced -1 with
         * inclusive 1 stays available.
         */
        fun isPotentialChoiceUnavailable(potentialPrice: Float, isItemSelected: Boolean, inclusiveForChoiceGroup: Int, section: Int, relativePosition: Int, parentBasketItem: BasketItem?, conversationalOrderingType: ConversationalOrderingType) =
            if (conversationalOrderingType == ConversationalOrderingType.CG_MULTIPLE_CHOICE)
                potentialPrice == -1f && !isItemSelected
            else if (conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_REQUIRED)
                (potentialPrice == -1f && !isItemSelected && inclusiveForChoiceGroup == 0) && !isHasNestedChoices(parentBasketItem, section, relativePosition)
            else
                potentialPrice == -1f && !isItemSelected && inclusiveForChoiceGroup == 0

        /**
         * Prices this row as if it were added at quantity 1, on top of the group's current
         * selection. The candidate is appended even when it is already selected, and
         * isSelectedChoice goes along so the price helper can account for that. As a side effect
         * it sets reachedConditionalMax. Any exception is logged and 0 is returned, which
         * getPotentialPriceDisplayValue later shows as no price.
         */
        fun getPotentialPrice(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay, currentQuantity: Int, choiceGroupIndex: Int, choiceItem: ChoiceItem, portionIdParent: Int, choiceList: ArrayList<ChoiceItem>, selectionOrderChoice: ArrayList<Pair<Int, Int>>, parentInclusive: Int): Float {
            try {
                val conversationalOrderingType = getConversationalTypeFromChoiceGroup(lPortionChoiceGroupDisplay)
                val inclusive = getInclusiveForChoiceGroupDisplay(lPortionChoiceGroupDisplay, parentInclusive)
                val currentSelection = ArrayList<BasketItem>()
                val groupChoicesForChoiceGroup = getSelectedChoicePerGroup(choiceGroupIndex, currentQuantity, choiceList, portionIdParent)
                currentSelection.addAll(groupChoicesForChoiceGroup)
                val basketableFromSelectedItem = AddChoiceToBasketHelper.convertChoiceItemIntoBasketItem(choiceItem, portionIdParent, currentQuantity).apply { quantity = 1 }
                val isSelectedChoice = choiceItem.isSelected
                currentSelection.add(basketableFromSelectedItem)

                // Only multiple-choice groups with inclusive above 0 can hit a conditional max.
                // The count of inclusive selections must reach the inclusive number, e.g. 2
                // counted against inclusive 2, unless the row is a selected default that has a
                // standard price.
                if (conversationalOrderingType == ConversationalOrderingType.CG_MULTIPLE_CHOICE && inclusive > 0) {
                    val selectedInclusiveChoices = getSelectedMustBeInInclusiveChoices(groupChoicesForChoiceGroup, basketableFromSelectedItem.choiceGroupId!!, choiceItem)
                    choiceItem.reachedConditionalMax = selectedInclusiveChoices >= inclusive && !(
                            choiceItem.isDefault && choiceItem.isSelected &&
                                    !ChoicePriceHelper.missingStandardPrice(choiceItem.basketItem))
                } else {
                    choiceItem.reachedConditionalMax = false
                }

                return ChoicePriceHelper.getPotentialChoiceChoiceCost(choiceList, inclusive, currentSelection, basketableFromSelectedItem, isSelectedChoice, conversationalOrderingType, selectionOrderChoice)
            } catch (e: Exception) {
                Log.e("TXD/API", e.message.toString())
            }
            return 0F
        }

        /**
         * Adds the price of every nested descendant to the row's own display price. It uses the
         * stored matching child, or the row's own basket item when no stored child matches or when
         * returning from a nested screen. Own -1 with nested 1.5 gives 1.5; own 2.0 with nested
         * 1.5 gives 3.5; own -1 with nested 0 gives 0.
         */
        fun getFinalChoicePrice(potentialChoicePrice: Float, choiceItem: ChoiceItem, parentBasketItem: BasketItem?, backFromNestedChoice: Boolean, parentInclusive: Int): Float {
            var choicePrice = getPotentialPriceDisplayValue(potentialChoicePrice)
            if (choiceItem.basketItem != null && parentBasketItem != null) {
                var nestedBasketItem = findBasketChild(choiceItem.basketItem!!, parentBasketItem)
                if (nestedBasketItem == null || backFromNestedChoice)
                    nestedBasketItem = choiceItem.basketItem

                if (nestedBasketItem != null) {
                    nestedBasketItem.__setDaoSession(Accessor.getCurrent().daoSession)
                    if (nestedBasketItem.children.size > 0) {
                        val totalNestedPrice = getAccumulatedPrice(nestedBasketItem.children, 0F, parentInclusive)
                        choicePrice = if (choicePrice < 0F) totalNestedPrice else choicePrice + totalNestedPrice
                    }
                }
            }
            return choicePrice
        }

        fun getPotentialPriceDisplayValue(potentialChoicePrice: Float): Float {
            // Both 0 and -1 map to -1, so a free choice and an unpriced choice look the same to
            // callers.
            return if (potentialChoicePrice == 0F || potentialChoicePrice == -1F) -1F else potentialChoicePrice
        }

        /**
         * Compares each stored item's choiceIndex with the row's group index, not its choice
         * index, and also requires a matching choiceGroupId and a quantity above 0. An upsell
         * check drops the group-id and quantity tests. A match then needs the same
         * displayRecordUId, or, for stored items without one, the same
         * portionChoiceGroupDisplayId. choiceItem.basketItem must be non-null.
         */
        fun isSelectionDone(allChoices: ArrayList<BasketItem>, parentBasketItem: BasketItem?, choiceItem: ChoiceItem, aztecChoiceGroupId: Long?, isUpsellCheck: Boolean = false): Boolean {
            parentBasketItem!!.__setDaoSession(Accessor.getCurrent().daoSession)
            allChoices.forEach { basketItem ->
                val isMatchGroupIndex = (basketItem.choiceGroupId == aztecChoiceGroupId &&
                        ((basketItem.choiceIndex != null) && (basketItem.choiceIndex == choiceItem.choiceGroupIndex) && basketItem.quantity > 0))
                if (isMatchGroupIndex || (isUpsellCheck && ((basketItem.choiceIndex != null) && (basketItem.choiceIndex == choiceItem.choiceGroupIndex)))) {
                    if (basketItem.displayRecordUId != null && choiceItem.basketItem!!.displayRecordUId != null && basketItem.displayRecordUId.equals(choiceItem.basketItem!!.displayRecordUId)) {
                        return true
                    }
                    if (basketItem.displayRecordUId == null && basketItem.portionChoiceGroupDisplayId.equals(choiceItem.basketItem!!.portionChoiceGroupDisplayId)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * choiceIndex must be within the group's choice list, or get throws; a group index out of
         * range gives false.
         */
        fun isHasNestedChoices(parentBasketItem: BasketItem?, choiceGroupIndex: Int, choiceIndex: Int): Boolean {
            val lPortionChoiceGroupDisplay = getPortionChoiceGroupContainer(parentBasketItem, choiceGroupIndex)
            if (lPortionChoiceGroupDisplay != null) {
                val lSelectedChoice = lPortionChoiceGroupDisplay.displayRecord.aztecChoiceList.get(choiceIndex)
                return isSubChoiceOwner(lPortionChoiceGroupDisplay, lSelectedChoice)
            }
            return false
        }

        fun getChoicePluralName(choiceNumber: Int): String {
            return if (choiceNumber == 1) "choice" else "choices"
        }

        /**
         * Returns "" for a null parent. Otherwise, an item without a portion or with an unnamed
         * portion falls back to "Quantity".
         */
        fun getProductPortionName(parentBasketItem: BasketItem?): String {
            var parentPortionName = ""
            if (parentBasketItem != null) {
                parentBasketItem.__setDaoSession(Accessor.getCurrent().daoSession)
                if (parentBasketItem.aztecPortion != null) {
                    parentPortionName = parentBasketItem.aztecPortion.name ?: ""
                }
                if (parentPortionName.length <= 0) parentPortionName = "Quantity"
            }
            return parentPortionName
        }

        fun getConversationalTypeFromChoiceGroup(lPortionChoiceGroupDisplay: PortionChoiceGroupDisplay): ConversationalOrderingType {
            val lChoiceGroupDisplayRecord = lPortionChoiceGroupDisplay.displayRecord
            return ConversationalOrderingTypeFactory.getCOType(lChoiceGroupDisplayRecord.aztecChoiceGroup.minimum, getMaximumForChoiceGroupDisplay(lPortionChoiceGroupDisplay))
        }

        /**
         * Recomputes price, unavailability and nested flag for one group, or for every group when
         * choiceGroupIndex is -1. Rows whose group index is beyond the resolved groups are
         * skipped. Items are changed in place, and the same list is returned.
         */
        fun reviewThePrices(choiceGroupIndex: Int, parentBasketItem: BasketItem?, currentQuantity: Int, parentChoicePortion: Int, currentchoiceList: ArrayList<ChoiceItem>, selectionOrderChoice: ArrayList<Pair<Int, Int>>, parentInclusive: Int, backFromNestedChoice: Boolean = false): List<ChoiceItem> {
            val portionChoiceGroupDisplays = getPortionChoiceGroupDisplays(parentBasketItem)
            currentchoiceList.forEachIndexed { index, lChoiceItem ->
                if (choiceGroupIndex == -1 || (choiceGroupIndex == lChoiceItem.choiceGroupIndex)) {
                    if (portionChoiceGroupDisplays.size > lChoiceItem.choiceGroupIndex) {
                        val lPortionChoiceGroupDisplay = portionChoiceGroupDisplays.get(lChoiceItem.choiceGroupIndex)
                        val portionIdParent = if (parentChoicePortion != -1) parentChoicePortion else lPortionChoiceGroupDisplay.portionId
                        val potentialPrice = getPotentialPrice(lPortionChoiceGroupDisplay, currentQuantity, lChoiceItem.choiceGroupIndex, lChoiceItem, portionIdParent, currentchoiceList, selectionOrderChoice, parentInclusive)
                        // Nested prices use the group's inclusive count only when the row's basket
                        // item has no portion; otherwise they use 1. Since getNestedPrice switches
                        // to the full price only at 0, a value of 1 always selects supplementary
                        // prices.
                        val inclusive = if (lChoiceItem.basketItem != null) if (lChoiceItem.basketItem!!.aztecPortion == null) lChoiceItem.inclusiveForGroup else 1 else 1
                        val choicePrice = getFinalChoicePrice(potentialPrice, lChoiceItem, parentBasketItem, backFromNestedChoice, inclusive)
                        val isSelectionDone = lChoiceItem.isSelected
                        lChoiceItem.choicePrice = choicePrice
                        lChoiceItem.choiceUnavailable = isChoiceUnavailable(potentialPrice, isSelectionDone, lPortionChoiceGroupDisplay, parentBasketItem, lChoiceItem.aztecChoice!!, findPortion(lChoiceItem.aztecChoice!!, portionIdParent), lChoiceItem.choiceGroupIndex, lChoiceItem.choiceIndex, parentInclusive)
                        lChoiceItem.hasNestedChoice = isHasNestedChoices(parentBasketItem, lChoiceItem.choiceGroupIndex, lChoiceItem.choiceIndex)
                        currentchoiceList.set(index, lChoiceItem)
                    }
                }
            }
            return currentchoiceList
        }

        /**
         * Counts how many selections in the group use up the inclusive allowance, and only for a
         * default candidate or one missing a standard price; any other candidate gives 0. Two
         * traces: a default candidate with a standard price adds 1 for each default item that also
         * has a standard price, whatever its quantity. A non-default candidate missing a standard
         * price adds every item's quantity, so quantities 2 and 1 give 3.
         */
        fun getSelectedMustBeInInclusiveChoices(currentGroupChoice: List<BasketItem>, choiceGroupId: Long, choiceItem: ChoiceItem): Int {
            var selectedInclusive = 0
            var choiceItemMissingStandardPrice = ChoicePriceHelper.missingStandardPrice(choiceItem.basketItem)
            currentGroupChoice.forEach { item ->
                var itemMissingStandardPrice = ChoicePriceHelper.missingStandardPrice(item)
                if (item.choiceGroupId != null && item.choiceGroupId == choiceGroupId) {
                    if (choiceItem.isDefault || choiceItemMissingStandardPrice) {
                        if (choiceItem.isDefault && item.isDefault) {
                            if (choiceItemMissingStandardPrice || itemMissingStandardPrice) {
                                if (choiceItem.isSelected) {
                                    selectedInclusive += item.quantity
                                } else if (choiceItemMissingStandardPrice && item.isDefault) {
                                    selectedInclusive++
                                } else {
                                    selectedInclusive += item.quantity
                                }
                            } else {
                                selectedInclusive++
                            }
                        } else {
                            if (choiceItemMissingStandardPrice) {
                                if (itemMissingStandardPrice || item.isDefault || !choiceItem.isDefault) {
                                    selectedInclusive += item.quantity
                                } else if (choiceItem.isDefault && choiceItem.isSelected && choiceItem.basketItem!!.quantity >= 1) {
                                    selectedInclusive += item.quantity
                                }
                            } else if (itemMissingStandardPrice && choiceItem.isDefault) {
                                selectedInclusive += item.quantity
                            }
                        }
                    }
                }
            }
            return selectedInclusive
        }

        /**
         * Converts every selected row across all groups, in list order, into a fresh BasketItem.
         */
        fun getAllSelectedChoices(currentQuantity: Int, choiceList: ArrayList<ChoiceItem>, parentPortionId: Int): List<BasketItem> {
            val groupChoicesForChoiceGroup = ArrayList<BasketItem>()
            choiceList.forEach {
                if (it.isSelected) {
                    val basketableFromChoiceItem = AddChoiceToBasketHelper.convertChoiceItemIntoBasketItem(it, parentPortionId, currentQuantity)
                    groupChoicesForChoiceGroup.add(basketableFromChoiceItem)
                }
            }
            return groupChoicesForChoiceGroup
        }

        /**
         * A fresh item is always built and looked up in the tree, but the stored match replaces it
         * only when editing.
         */
        fun getBasketItem(isEditing: Boolean, choiceItem: ChoiceItem, parentChoicePortion: Int, currentQuantity: Int, parentBasketItem: BasketItem): BasketItem {
            var basketItem = AddChoiceToBasketHelper.convertChoiceItemIntoBasketItem(choiceItem, parentChoicePortion, currentQuantity)
            var matchBasketItem = findBasketChild(basketItem, parentBasketItem)
            if (isEditing && matchBasketItem != null) {
                basketItem = matchBasketItem
            }
            return basketItem
        }

        /**
         * Depth-first, parent before children. A parent P with children A (holding A1) and B
         * yields [P, A, A1, B]. The session is attached to each node before its children are read.
         */
        fun getFlatListOfAllNestedChoices(flatBasketItemChildrenList: ArrayList<BasketItem>, basketItem: BasketItem) {
            basketItem.__setDaoSession(Accessor.getCurrent().daoSession)
            val basketItemChildren = basketItem.children
            flatBasketItemChildrenList.add(basketItem)
            if (basketItemChildren.size > 0) {
                for (index in 0 until basketItemChildren.size) {
                    val nestedChoiceBasketItem = basketItemChildren.get(index)
                    getFlatListOfAllNestedChoices(flatBasketItemChildrenList, nestedChoiceBasketItem)
                }
            }
        }

        /**
         * Sums getNestedPrice over the whole subtree, each child first and then its descendants,
         * with the running total threaded through the recursion.
         */
        fun getAccumulatedPrice(basketItemsList: List<BasketItem>, totalPrice: Float, inclsuive: Int): Float {
            var totalPriceAcc = totalPrice
            basketItemsList.forEach { child ->
                totalPriceAcc += getNestedPrice(child, inclsuive)
                if (child.children.size > 0) {
                    totalPriceAcc = getAccumulatedPrice(child.children, totalPriceAcc, inclsuive)
                }
            }
            return totalPriceAcc
        }

        /**
         * Inclusive 0 charges the full price; any other value charges only the supplementary
         * price.
         */
        fun getNestedPrice(basketItem: BasketItem, inclusive: Int): Float {
            return if (inclusive == 0) ChoicePriceHelper.getPrice(basketItem) else ChoicePriceHelper.getSupplementaryPrice(basketItem)
        }

        /**
         * Same conversion as getAllSelectedChoices, limited to one group index.
         */
        fun getSelectedChoicePerGroup(choiceGroupIndex: Int, currentQuantity: Int, choiceList: ArrayList<ChoiceItem>, parentPortionId: Int): List<BasketItem> {
            val groupChoicesForChoiceGroup = ArrayList<BasketItem>()
            choiceList.forEach {
                if (it.choiceGroupIndex == choiceGroupIndex) {
                    if (it.isSelected) {
                        val basketableFromChoiceItem = AddChoiceToBasketHelper.convertChoiceItemIntoBasketItem(it, parentPortionId, currentQuantity)
                        groupChoicesForChoiceGroup.add(basketableFromChoiceItem)
                    }
                }
            }
            return groupChoicesForChoiceGroup
        }

        /**
         * A selected row is appended, so calling this twice for the same selected row stores the
         * pair twice. A row that is not selected removes every equal pair. The loop walks a copy,
         * so removals from the live list do not shift the indices being read.
         */
        fun updateSelectionOrderList(choiceItem: ChoiceItem, selectionOrderChoice: ArrayList<Pair<Int, Int>>) {
            val indexedSelectionOrderChoice = ArrayList<Pair<Int, Int>>(selectionOrderChoice)

            if (choiceItem.isSelected) {
                selectionOrderChoice.add(Pair(choiceItem.choiceGroupIndex, choiceItem.choiceIndex))
            } else {
                for (i in 0 until indexedSelectionOrderChoice.size) {
                    val pair = indexedSelectionOrderChoice.get(i)
                    if (pair.first == choiceItem.choiceGroupIndex && pair.second == choiceItem.choiceIndex) {
                        selectionOrderChoice.remove(pair)
                    }
                }
            }
        }

        /**
         * Looks only at direct children, and returns true only while editing.
         */
        fun wasProductWithAndedUpsellType(parentBasketItem: BasketItem, isEditing: Boolean): Boolean {
            var hasAnyAndedItem = false
            parentBasketItem.children.forEach { child ->
                if (child.isAndedItem) {
                    hasAnyAndedItem = true
                }
            }
            return isEditing && hasAnyAndedItem
        }

        /**
         * Returns an empty list unless an upsell group exists, is anded or was anded on the item
         * being edited, and still has an available anded item.
         */
        fun checkUpsell(parentBasketItem: BasketItem, isEditing: Boolean): ArrayList<ChoiceItem> {
            var upsellChoices = ArrayList<ChoiceItem>()

            val lUpsellGroup = AndedUpsellHelper.getAndedUpsell(parentBasketItem)
            val isProductWithAndedUpsellType = lUpsellGroup != null && (lUpsellGroup.isAnded || wasProductWithAndedUpsellType(parentBasketItem, isEditing))
            if (isProductWithAndedUpsellType && AndedUpsellHelper.ifThereIsAvailableAndedUpsellItem(lUpsellGroup)) {
                upsellChoices = AndedUpsellHelper.getChoiceItemsFromUpsellGroup(lUpsellGroup, parentBasketItem, isEditing)
            }
            return upsellChoices
        }

        /**
         * For single-select groups whose selected quantity is above 1, every row in the group is
         * deselected. Rows are matched to groups by the display id string. Because quantities are
         * summed, one choice stored with quantity 2 triggers this just as two different choices
         * do.
         */
        fun clearSelectionIfConversationalOrderingChanged(selectionPerGroup: HashMap<PortionChoiceGroupDisplay, Int>, choiceList: ArrayList<ChoiceItem>) {
            val conversationalOrderChangedList = ArrayList<String>()
            for (selection in selectionPerGroup.entries) {
                val conversationalOrderingType = getConversationalTypeFromChoiceGroup(selection.key)
                if (conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_REQUIRED || conversationalOrderingType == ConversationalOrderingType.CG_SINGLE_OPTIONAL) {
                    if (selection.value> 1) {
                        conversationalOrderChangedList.add(selection.key.id)
                    }
                }
            }

            choiceList.forEach {
                if (conversationalOrderChangedList.contains(it.portionChoiceGroupId)){
                   it.isSelected = false
                }
            }
        }

        /**
         * Value holder whose data-class form gives value-based equals, hashCode and copy;
         * foundYesFlag is null unless given.
         */
        data class BasketDescriptionItem(var foundNoExtraFlag: Boolean, var quantity: Int, var isValid: Boolean, var name: String, var foundYesFlag: Boolean? = null)
    }


}
