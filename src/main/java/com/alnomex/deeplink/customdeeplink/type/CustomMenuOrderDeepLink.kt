/*
 * Handles a custom deep link that targets a venue, service mode, sales area and table. It checks
 * those in a fixed order and then either goes on to table lookup or sends the user onward with an
 * InvalidDeeplinkReason attached. That reason, stored on the link by getDeeplinkBundle, is the
 * shared state that the title, subtitle, button text, image and click handling all branch on. The
 * prompt is a bottom sheet whose title joins a prefix, a middle and a suffix. Placeholders such as
 * $venueName, $salesAreaName, $city, $tableName and $venuePhrase in those texts are filled from
 * the current venue and sales area held by Accessor. The positive button runs clickOnActionButton,
 * which may store a sales area, open sales area selection, or move to the menu, time slot or pay
 * step according to the link's service id.
 */
package com.alnomex.deeplink.customdeeplink.type

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.widget.Button
import android.widget.ProgressBar
import com.txd.data.AztecTableDao
import com.txd.data.Basket.EOrderingMode
import com.txd.data.SalesAreaImage
import com.txd.data.ServiceMode
import com.txd.data.ServiceModeDao
import com.txd.data.VenueImage
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import com.xibis.txdvenues.CoreActivity
import com.xibis.txdvenues.VenueActivity
import com.alnomex.base.bottomsimplefragment.BottomSheetButtonFragment
import com.alnomex.base.bottomsimplefragment.SimpleScreenData
import com.alnomex.deeplink.customdeeplink.CustomDeepLink
import com.alnomex.deeplink.customdeeplink.CustomDeepLinkType
import com.alnomex.deeplink.customdeeplink.CustomDeeplinkExecution
import com.alnomex.deeplink.customdeeplink.CustomDeeplinkExecution.InvalidDeeplinkReason
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper
import com.alnomex.deeplink.customdeeplink.CustomDepLinkParserHelper.Companion.CUSTOM_DEEPLINK_INTENT
import com.alnomex.deliverytolocation.DeliveryToLocationHelper
import com.alnomex.salesArea.mvp.view.SalesAreaSelectionActivity
import com.alnomex.start.openapptype.OpenAppAsType
import com.alnomex.stylehelper.StyleHelperStyleKeys.Companion.globalVenuePhrase
import com.alnomex.stylehelper.StyleHelperStyleKeys.Companion.salesAreaPhrase
import com.alnomex.stylehelper.StyleHelperStyleKeys.Companion.tablePhrase
import java.util.Locale

class CustomMenuOrderDeepLink : CustomDeeplinkExecution() {

    /**
     * Tag used both when showing the bottom sheet and when refreshCustomDeeplinkPrompt looks it
     * up, so the two must stay equal or the refresh finds nothing.
     */
    var DepplinkFragmentTAG = "deeplinkDialog"

    /**
     * With a venue id, it makes that venue current before asking openAppAs to load venues for it.
     * Without one, it goes straight to the nearby venues list with INVALID_VENUE recorded on the
     * link.
     */
    override fun verifyDeeplink(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink,
        openAppAs: OpenAppAsType
    ) {
        if (customDeepLink.venueId != null) {
            Accessor.getCurrent().setCurrentVenue(customDeepLink.venueId!!)
            openAppAs.getVenues(baseActivity, customDeepLink.venueId!!, false)
        } else {
            val deeplinkBundle =
                getDeeplinkBundle(customDeepLink, openAppAs, InvalidDeeplinkReason.INVALID_VENUE)
            openAppAs.redirectToNearbyVenues(baseActivity, deeplinkBundle)
        }
    }

    override fun proceedWithDeeplinkExecution(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink,
        openAppAs: OpenAppAsType
    ) {
        // The && chain short-circuits, so a later check runs only if every earlier check returned
        // true, and getTables is reached only when all four pass.
        if (isVenueValid(baseActivity, customDeepLink, openAppAs)
            && isServiceModeValid(baseActivity, customDeepLink, openAppAs)
            && isVenueCanOrder(baseActivity, customDeepLink, openAppAs)
            && isSalesAreaValid(baseActivity, customDeepLink, openAppAs)
        ) {
            getTables(baseActivity, customDeepLink, openAppAs)
        }
    }

    override fun finishDeeplinkExecutionProcess(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink,
        openAppAs: OpenAppAsType,
        invalidDeeplinkReason: InvalidDeeplinkReason?
    ) {
        // Only INVALID_VENUE leads to the nearby venues list; every other reason, including null,
        // opens VenueActivity carrying the link. The cast requires baseActivity to be a
        // CoreActivity, or it throws ClassCastException.
        val deeplinkBundle: Bundle =
            getDeeplinkBundle(customDeepLink, openAppAs, invalidDeeplinkReason)
        if (invalidDeeplinkReason == InvalidDeeplinkReason.INVALID_VENUE) {
            openAppAs.redirectToNearbyVenues(baseActivity, deeplinkBundle)
        } else openAppAs.openActivity(
            baseActivity as CoreActivity, VenueActivity::class.java, true, deeplinkBundle, false
        )
    }

    fun getDeeplinkBundle(
        customDeepLink: CustomDeepLink,
        openAppAs: OpenAppAsType,
        invalidDeeplinkReason: InvalidDeeplinkReason?
    ): Bundle {
        // This mutates the passed link by setting its reason, then stores it in the bundle taken
        // from openAppAs under CUSTOM_DEEPLINK_INTENT, replacing any earlier value under that key.
        val bundle: Bundle = openAppAs.initializationBundle
        customDeepLink.setInvalidDeeplinkReason(invalidDeeplinkReason)
        bundle.putParcelable(CUSTOM_DEEPLINK_INTENT, customDeepLink)
        return bundle
    }

    /**
     * getDeeplinkData compares the result against the exact text "Cancel" to hide the negative
     * button, so changing that literal here changes which prompts show one button.
     */
    fun getPositiveButtonText(customDeepLink: CustomDeepLink): String {
        when (customDeepLink.invalidDeeplinkReason) {
            InvalidDeeplinkReason.INVALID_VENUE,
            InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE,
            InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED,
            InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED,
            InvalidDeeplinkReason.INVALID_SALES_AREA,
            InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE,
            InvalidDeeplinkReason.INVALID_SERVICEID -> return "Cancel"

            InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE -> return "Browse Menus"

            // With no sales area able to order, there is nothing to browse, so the only choice
            // offered is Cancel.
            InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE -> {
                if (howManySalesAreaHasCanOrderTrue(customDeepLink)==0)
                    return "Cancel"
                return "Browse Menus"
            }

            InvalidDeeplinkReason.INVALID_TABLE -> {
                // Pay-my-bill cannot go on without a table, so it is offered only Cancel. Other
                // types can continue, for example "Continue and set table later" when tablePhrase
                // is "Table".
                if (customDeepLink.customDeepLinkType == CustomDeepLinkType.PAY_MY_BILL) return "Cancel"
                val tableLabel = StringBuilder(tablePhrase.lowercase(Locale.ROOT))
                return "Continue and set $tableLabel later"
            }

            else -> return "Yes, that's right"
        }
    }

    /**
     * The prefix is joined straight onto getTitleMiddle's text. For example, user "Sam" with
     * INVALID_TABLE gives "Sam, the ", and an empty first name gives "The ". For a null reason the
     * result is "Sam, do" or "Do", which leads into the happy-path question.
     */
    fun getTitlePrefix(invalidDeeplinkReason: InvalidDeeplinkReason?): String {
        val user = Accessor.getCurrent().preferences.getFirstName()
        return when (invalidDeeplinkReason) {
            InvalidDeeplinkReason.INVALID_VENUE,
            InvalidDeeplinkReason.INVALID_SALES_AREA,
            InvalidDeeplinkReason.INVALID_TABLE -> if (user.isNotEmpty()) "$user, the " else "The "

            InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE,
            InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED,
            InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED,
            InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE,
            InvalidDeeplinkReason.INVALID_SERVICEID,
            InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE,
            InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE -> if (user.isNotEmpty()) "$user, " else ""

            else -> if (user.isNotEmpty()) "$user, do" else "Do"
        }
    }

    fun getTitleMiddle(customDeepLink: CustomDeepLink): String {
        // The service mode is looked up by the link's serviceId. When no row matches, the when
        // block is skipped and the fallback lines at the end decide the text.
        val serviceMode: ServiceMode? = Accessor.getCurrent().daoSession.serviceModeDao.queryBuilder()
            .where(ServiceModeDao.Properties.Id.eq(customDeepLink.serviceId)).unique()
        if (serviceMode != null) {
            when (customDeepLink.invalidDeeplinkReason) {
                InvalidDeeplinkReason.INVALID_VENUE -> return ""
                InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE,
                InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED,
                InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED,
                InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE,
                InvalidDeeplinkReason.INVALID_SERVICEID -> return serviceMode.label + " is currently unavailable "

                // Falls through to the generic "Mobile Ordering" message below
                InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE, InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE -> {}

                // This text ends with "for " and relies on getTitleSuffix's INVALID_SALES_AREA
                // form, "$venueName, in $city.", to complete the sentence.
                InvalidDeeplinkReason.INVALID_SALES_AREA -> return salesAreaPhrase!!.lowercase(
                    Locale.ROOT
                ) + " you have selected has not been recognised for "

                InvalidDeeplinkReason.INVALID_TABLE -> return tablePhrase.lowercase(Locale.ROOT) + " you have selected has not been recognised for " + serviceMode.label + " "
                else -> return getTitleMiddleHappyPath(customDeepLink, serviceMode)
            }
        }
        // The fallback is reached either when no service mode is found or when the reason is one
        // of the two CAN_PLACE_ORDER_FALSE cases. For INVALID_VENUE it returns empty text, because
        // the suffix already describes the problem.
        if (customDeepLink.invalidDeeplinkReason == InvalidDeeplinkReason.INVALID_VENUE) return ""
        return "Mobile Ordering is currently unavailable "
    }

    /**
     * For example, MENU_ORDER with label "Order" gives " you want to Order ". Any link type not
     * listed makes this throw NoWhenBranchMatchedException.
     */
    fun getTitleMiddleHappyPath(
        customDeepLink: CustomDeepLink,
        serviceMode: ServiceMode?
    ): String {
        return when (customDeepLink.customDeepLinkType) {
            CustomDeepLinkType.MENU_ORDER, CustomDeepLinkType.CLICK_AND_COLLECT, CustomDeepLinkType.PAY_MY_BILL -> " you want to " + (serviceMode?.label) + " "
            CustomDeepLinkType.DELIVERY_TO_LOCATION-> " you want to order "
            CustomDeepLinkType.VENUE -> ""
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns "from" only for delivery-to-location or click-and-collect links missing a table or
     * sales area. For example, CLICK_AND_COLLECT with MISSING_SALES_AREA gives "from", while
     * MENU_ORDER with MISSING_TABLE gives "at".
     */
    fun getPreposition(customDeepLink: CustomDeepLink): String {
        val reasonThatRequiredLoc: List<InvalidDeeplinkReason> =
            listOf(
                InvalidDeeplinkReason.MISSING_TABLE, InvalidDeeplinkReason.MISSING_SALES_AREA
            )
        var listofTypeOfCustomDeeplink : List<CustomDeepLinkType> = listOf(
            CustomDeepLinkType.DELIVERY_TO_LOCATION, CustomDeepLinkType.CLICK_AND_COLLECT
        )
        if (listofTypeOfCustomDeeplink.contains(customDeepLink.customDeepLinkType) &&  reasonThatRequiredLoc.contains(customDeepLink.invalidDeeplinkReason))
            return "from"
        else return "at"
    }

    /**
     * Builds the sentence end with escaped literal placeholders, which are filled later in this
     * method. For INVALID_VENUE no location text is replaced and only $venuePhrase is substituted
     * at the end.
     */
    fun getTitleSuffix(customDeepLink: CustomDeepLink): String {
        var title = ""
        if (customDeepLink.invalidDeeplinkReason != null) {
            when (customDeepLink.invalidDeeplinkReason) {
                InvalidDeeplinkReason.INVALID_VENUE -> title =
                    "\$venuePhrase you have selected has not been recognised."

                InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE, InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED, InvalidDeeplinkReason.INVALID_SERVICEID -> title =
                    getPreposition(customDeepLink) + " " + "\$venueName, in \$city."

                InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED, InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE, InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE, InvalidDeeplinkReason.INVALID_TABLE, InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE -> {
                    title = "at \$venueName\$salesAreaName in \$city."
                }

                InvalidDeeplinkReason.INVALID_SALES_AREA -> {
                    title = "\$venueName, in \$city."
                }

                InvalidDeeplinkReason.MISSING_TABLE, InvalidDeeplinkReason.MISSING_SALES_AREA -> {
                    title = getPreposition(customDeepLink) + " " + "\$venueName\$salesAreaName in \$city?"
                }

                else -> title = ""
            }
        } else {
            // With no failure reason, the table is looked up by venue, sales area and table number
            // so the question can name it.
            val aztecTableList = Accessor.getCurrent().daoSession.aztecTableDao.queryBuilder()
                .where(
                    AztecTableDao.Properties.VenueId.eq(customDeepLink.venueId),
                    AztecTableDao.Properties.SalesAreaId.eq(customDeepLink.salesAreaId),
                    AztecTableDao.Properties.Number.eq(customDeepLink.tableId)
                ).list()
            title = "at \$tableName at \$venueName\$salesAreaName in \$city?"
            // If the table is found, for example "Table 5", the text becomes "at Table 5 at
            // $venueName...". If not, the "at $tableName " fragment is cut out, leaving "at
            // $venueName$salesAreaName in $city?".
            if (aztecTableList.size > 0) {
                title = title.replace("\$tableName", aztecTableList[0].tableName)
            } else {
                title = title.replace("at " + "\$tableName" + " ", "")
            }
        }
        // Placeholders ($venueName, $salesAreaName, $city) are filled from the current venue and sales area
        if (canCustomLinkSupportLocationCheck(customDeepLink))
            title = replaceLocationText(title, customDeepLink)
        return title.replace("\$venuePhrase", globalVenuePhrase.toString().lowercase(Locale.ROOT))
    }

    /**
     * Falls back to the generic "Mobile Ordering" label when the link's serviceId matches no
     * stored service mode.
     */
    fun getServiceModeName(customDeepLink: CustomDeepLink): String {
        val serviceMode: ServiceMode? = Accessor.getCurrent().daoSession.serviceModeDao.queryBuilder()
            .where(ServiceModeDao.Properties.Id.eq(customDeepLink.serviceId)).unique()
        return if (serviceMode == null) "Mobile Ordering" else serviceMode.label
    }

    /**
     * For example, "Sam, do" + " you want to Order " + "at Table 5 at Ark, in Leeds?" gives "Sam,
     * do you want to Order at Table 5 at Ark, in Leeds?".
     */
    fun getTitleText(customDeepLink: CustomDeepLink): String {
        return getTitlePrefix(customDeepLink.invalidDeeplinkReason) + getTitleMiddle(customDeepLink) + getTitleSuffix(
            customDeepLink
        )
    }

    fun getSubtitleText(customDeepLink: CustomDeepLink): String {
        val shouldAcknowledgeSalesArea = shouldAcknowledgeSalesArea(customDeepLink)
        // A null reason means every check passed, so the subtitle asks the user to confirm the
        // venue, the sales area (only when it should be acknowledged) and the table.
        if (customDeepLink.invalidDeeplinkReason == null) {
            var salesAreaText = ""
            if (shouldAcknowledgeSalesArea) {
                salesAreaText += ", " + salesAreaPhrase!!.lowercase(Locale.ROOT)
            }
            return "We just want to make sure you have selected the correct " + globalVenuePhrase.toString()
                .lowercase(
                    Locale.ROOT
                ) + salesAreaText + " and " + tablePhrase.toString().lowercase(Locale.ROOT) + "."
        }
        val subtitle: String = when (customDeepLink.invalidDeeplinkReason) {
            InvalidDeeplinkReason.INVALID_VENUE -> "Unfortunately, the " + globalVenuePhrase.toString()
                .lowercase(Locale.ROOT) + " you have selected has not been recognised."

            InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE -> {
                val serviceModeName: String = getServiceModeName(customDeepLink)
                "Unfortunately, " + serviceModeName + " is currently unavailable at this " + globalVenuePhrase.toString()
                    .lowercase(
                        Locale.ROOT
                    ) + "."
            }

            InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED, InvalidDeeplinkReason.INVALID_SERVICEID -> {
                val serviceModeName: String = getServiceModeName(customDeepLink)
                "Unfortunately, " + serviceModeName + " is currently unavailable at this " + globalVenuePhrase.toString()
                    .lowercase(
                        Locale.ROOT
                    ) + "."
            }

            InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED -> {
                val serviceModeName: String = getServiceModeName(customDeepLink)
                "Unfortunately, " + serviceModeName + " is currently unavailable at this " + salesAreaPhrase.toString()
                    .lowercase(
                        Locale.ROOT
                    ) + "."
            }

            InvalidDeeplinkReason.INVALID_SALES_AREA -> "Unfortunately, the " + salesAreaPhrase.toString()
                .lowercase(
                    Locale.ROOT
                ) + " you have selected has not been recognised."

            // Names the sales area only when at least one sales area can order; otherwise the
            // whole venue is described as unavailable.
            InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE -> {
                var venueOrAreaPhrase: String = globalVenuePhrase.toString()
                if (howManySalesAreaHasCanOrderTrue(customDeepLink) > 0) venueOrAreaPhrase = salesAreaPhrase!!
                var serviceModeName: String = getServiceModeName(customDeepLink)
                return "Unfortunately, " + serviceModeName + " is currently unavailable at this " + venueOrAreaPhrase.lowercase(
                    Locale.ROOT
                ) + "."
            }

            InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE, InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE -> {
                val venueOrAreaPhrase: String =
                    if (shouldAcknowledgeSalesArea) salesAreaPhrase!! else globalVenuePhrase.toString()
                return "Unfortunately, Mobile Ordering is currently unavailable at this " + venueOrAreaPhrase.lowercase(
                    Locale.ROOT
                ) + "."
            }

            // This is the only subtitle with location placeholders, so it alone is passed through
            // replaceLocationText.
            InvalidDeeplinkReason.INVALID_TABLE -> {
                val invalidTableSubtitle =
                    "It appears that the " + tablePhrase!!.lowercase(Locale.ROOT) + " you have selected has not been recognised at \$venueName\$salesAreaName in \$city."
                return replaceLocationText(invalidTableSubtitle, customDeepLink)
            }

            else -> {
                // Covers the remaining reasons, such as MISSING_TABLE and MISSING_SALES_AREA,
                // where the user is only asked to confirm the venue and, when relevant, the sales
                // area.
                var salesAreaText: String = if (shouldAcknowledgeSalesArea) " and " + salesAreaPhrase!!.lowercase(
                    Locale.ROOT
                ) else ""
                "We just want to make sure you have selected the correct " + globalVenuePhrase.toString().lowercase(
                    Locale.ROOT
                ) + salesAreaText + "."
            }
        }
        return subtitle
    }

    /**
     * True only when the venue has more than one sales area, a current sales area is set, at least
     * one can order, and it is not the case that exactly one can order while the current one can
     * order. For example, three areas with two able to order gives true; one able to order that is
     * also the current area gives false.
     */
    fun shouldAcknowledgeSalesArea(customDeepLink: CustomDeepLink): Boolean {
        if (!canCustomLinkSupportLocationCheck(customDeepLink)) return false
        val onlyTheLocationSelected =
            ((howManySalesAreaHasCanOrderTrue(customDeepLink) == 1) && (Accessor.getCurrent().currentSalesArea != null && Accessor.getCurrent().currentSalesArea.canOrder))
        return Accessor.getCurrent().currentSalesArea != null && Accessor.getCurrent().currentVenue.salesAreas.size > 1 && ((howManySalesAreaHasCanOrderTrue(customDeepLink) > 0) && !onlyTheLocationSelected)
    }

    /**
     * Fills the location placeholders. For example, "at $venueName$salesAreaName in $city?"
     * becomes "at Ark (Garden), in Leeds?" when the sales area is acknowledged, and "at Ark, in
     * Leeds?" when it is not.
     */
    fun replaceLocationText(text: String, customDeepLink: CustomDeepLink): String {
        var locationText = text
        locationText = if (shouldAcknowledgeSalesArea(customDeepLink)) {
            // An acknowledged sales area with an empty display name falls back to a bare comma,
            // the same as when it is not acknowledged.
            if (Accessor.getCurrent().currentSalesArea.displayName.isNotEmpty()) locationText.replace(
                "\$salesAreaName",
                " (" + Accessor.getCurrent().currentSalesArea.displayName + "),"
            )
            else locationText.replace("\$salesAreaName", ",")
        } else locationText.replace("\$salesAreaName", ",")

        if (Accessor.getCurrent().currentVenue != null) locationText =
            locationText.replace("\$venueName", Accessor.getCurrent().currentVenue.name)
        if (locationText.contains("\$city")) {
            // Without a venue or city, ", in $city" is removed whole, so "at Ark, in $city?"
            // becomes "at Ark?". $city only would fail to match if the sales area marker left no
            // ", " before it.
            if (Accessor.getCurrent().currentVenue == null || Accessor.getCurrent().currentVenue.city.length == 0) {
                locationText = locationText.replace(", in \$city", "")
            } else locationText = locationText.replace("\$city", Accessor.getCurrent().currentVenue.city)
        }
        return locationText
    }

    fun getDeeplinkData(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink
    ): SimpleScreenData {
        val title = getTitleText(customDeepLink)
        val subtitle = getSubtitleText(customDeepLink)
        val positiveButtonText = getPositiveButtonText(customDeepLink)

        // Both buttons dismiss the dialog, and that dismissal also fires the dismiss listener set
        // in showDeeplinkPrompt.
        val listener: SimpleScreenData.BottomSheetFragmentListener<*> =
            object : SimpleScreenData.BottomSheetFragmentListener<Any?> {
                override fun onPositiveButtonClicked(
                    dialog: Any?,
                    buttonProgressBar: ProgressBar,
                    mainActionButton: Button
                ) {
                    if (dialog is Dialog) dialog.dismiss()
                    clickOnActionButton(baseActivity, customDeepLink)
                }

                override fun onNegativeButtonClicked(
                    dialog: Any?,
                    buttonProgressBar: ProgressBar
                ) {
                    // The negative path clears the delivery-to-location selection before closing
                    // and runs no redirect.
                    DeliveryToLocationHelper.clearDeliveryToLocationArray()
                    if (dialog is Dialog) dialog.dismiss()
                }
            }

        // When the positive text is already "Cancel", the negative button text is blanked so two
        // Cancel choices are not shown.
        var negative = "Cancel"
        if (positiveButtonText == "Cancel") {
            negative = ""
        }
        val bottomSheetData = SimpleScreenData(
            SpannableString(title),
            SpannableStringBuilder(subtitle),
            SpannableStringBuilder(""),
            positiveButtonText, negative,
            false, listener
        )

        bottomSheetData.isShowEnabledActionButton = true
        bottomSheetData.titleGravity = Gravity.START
        bottomSheetData.subtitleGravity = Gravity.START

        bottomSheetData.setShowStickySupportText(true)
        bottomSheetData.setShowHairLine(true)
        bottomSheetData.setSubTitleTextWithLineSpacing(false)
        // No image is set for an unrecognised venue; otherwise getImage may still return null when
        // none is available.
        if (customDeepLink.invalidDeeplinkReason != InvalidDeeplinkReason.INVALID_VENUE) bottomSheetData.setImageUrl(
            getImage(customDeepLink)
        )

        return bottomSheetData
    }


    override fun showDeeplinkPrompt(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink,
        deepLinkListener: DeeplinkButtonListener?
    ) {
        // Links of the missing-service kind, as judged by CustomDepLinkParserHelper, get no prompt
        // here.
        if (CustomDepLinkParserHelper.isVenueMissingServiceCustomDeeplink(customDeepLink)) {
            return
        }
        val fragmentHasMsgPrompt = BottomSheetButtonFragment(
            getDeeplinkData(
                baseActivity,
                customDeepLink
            )
        )
        val fm = baseActivity.supportFragmentManager
        fragmentHasMsgPrompt.show(fm, DepplinkFragmentTAG)
        fragmentHasMsgPrompt.setPositiveButtonEnabled(true)
        // show() only schedules the fragment transaction. Running pending transactions makes the
        // fragment's dialog available, so the dismiss listener can be attached straight away.
        fm.executePendingTransactions()

        val dialog = fragmentHasMsgPrompt.dialog
        if (dialog != null) {
            // This replaces the dialog's dismiss listener, so the fragment is removed explicitly.
            // commitAllowingStateLoss avoids an exception if the activity state was already saved.
            // The callback fires on every dismissal, not only the positive button.
            dialog.setOnDismissListener {
                deepLinkListener?.onPositiveButtonClicked()
                fm.beginTransaction().remove(fragmentHasMsgPrompt)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Only the title is rebuilt; subtitle, buttons and image keep their earlier values. Nothing
     * happens if no fragment with the tag is attached.
     */
    override fun refreshCustomDeeplinkPrompt(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink
    ) {
        val title = getTitleText(customDeepLink)
        val fragment =
            baseActivity.supportFragmentManager.findFragmentByTag(DepplinkFragmentTAG) as BottomSheetButtonFragment?
        if (fragment != null) {
            fragment.setTitle(fragment.contentView, SpannableString(title))
        }
    }

    /**
     * A failed venue list load is treated the same as an unknown venue and leads to the nearby
     * venues list.
     */
    override fun onVenueListCallFailed(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink,
        openAppAs: OpenAppAsType
    ) {
        openAppAs.redirectToNearbyVenues(
            baseActivity,
            getDeeplinkBundle(customDeepLink, openAppAs, InvalidDeeplinkReason.INVALID_VENUE)
        )
    }

    fun clickOnActionButton(baseActivity: BaseActivity, customDeepLink: CustomDeepLink) {
        // Reasons whose positive button reads "Cancel" do nothing here, so tapping the button just
        // closes the prompt.
        when (customDeepLink.invalidDeeplinkReason) {
            null -> {
                setTable(customDeepLink)
                redirectToNextStep(baseActivity, customDeepLink)
            }

            InvalidDeeplinkReason.INVALID_VENUE -> {}
            InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE,
            InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED,
            InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED,
            InvalidDeeplinkReason.INVALID_SALES_AREA,
            InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE,
            InvalidDeeplinkReason.INVALID_SERVICEID -> {}

            // Zero usable sales areas does nothing. Exactly one is stored as the chosen sales area
            // before moving on. Two or more send the user to choose on SalesAreaSelectionActivity.
            InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE-> {
                val salesAreaAvailable = howManySalesAreaForService(customDeepLink)
                when (salesAreaAvailable) {
                    0 -> {}

                    1 -> {
                        Accessor.getCurrent().preferences.setSalesAreaId(
                            selectOneSalesAreaWithCanOrderTrue(
                                customDeepLink
                            )
                        )
                        redirectToNextStep(baseActivity, customDeepLink)
                    }
                    else -> {
                        baseActivity.redirectTo(SalesAreaSelectionActivity::class.java)
                    }
                }

            }

            InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE -> redirectToNextStep(
                baseActivity,
                customDeepLink
            )

            // Any table already on the basket is cleared before continuing. For pay-my-bill,
            // redirectToNextStep then does nothing for this reason.
            InvalidDeeplinkReason.INVALID_TABLE -> {
                if (Accessor.getCurrent().currentBasket != null) {
                    Accessor.getCurrent().currentBasket.removeTableSelection()
                }
                redirectToNextStep(baseActivity, customDeepLink)
            }
            InvalidDeeplinkReason.MISSING_TABLE -> redirectToNextStep(baseActivity, customDeepLink)
            // Follows the same zero, one, many rule as VENUE_CAN_PLACE_ORDER_FALSE, using
            // howManySalesAreaForService's count.
            InvalidDeeplinkReason.MISSING_SALES_AREA -> {
                var salesAreaAvailable = howManySalesAreaForService(customDeepLink)
                if (salesAreaAvailable == 1) {
                    Accessor.getCurrent().preferences.setSalesAreaId(
                        selectOneSalesAreaWithCanOrderTrue(
                            customDeepLink
                        )
                    )
                    redirectToNextStep(baseActivity, customDeepLink)
                } else if (salesAreaAvailable != 0) {
                    baseActivity.redirectTo(SalesAreaSelectionActivity::class.java)
                }
            }
            else -> {}
        }
    }

    /**
     * Pay-my-bill counts every sales area of the venue when the sales area is missing, and
     * otherwise counts the areas supporting the service. All other types count the sales areas
     * that can order.
     */
    fun howManySalesAreaForService(customDeepLink: CustomDeepLink): Int {
        var salesAreaAvailable = 0
        if (customDeepLink.customDeepLinkType == CustomDeepLinkType.PAY_MY_BILL) {
            salesAreaAvailable =
                if (customDeepLink.invalidDeeplinkReason == InvalidDeeplinkReason.MISSING_SALES_AREA) {
                    howManySalesAreaVenueHas(customDeepLink)
                } else {
                    howManySalesAreasSupportService(customDeepLink)
                }
        } else {
            salesAreaAvailable = howManySalesAreaHasCanOrderTrue(customDeepLink)
        }
        return salesAreaAvailable
    }

    /**
     * Routes by the link's service id. A service id matching none of the four modes leaves the
     * user where they are.
     */
    fun redirectToNextStep(baseActivity: BaseActivity, customDeepLink: CustomDeepLink) {
        if (customDeepLink.serviceId == EOrderingMode.ORDER_AND_PAY.id) baseActivity.redirectToMenuSelection()
        else if (customDeepLink.serviceId == EOrderingMode.DELIVERY_TO_LOCATION.id
            || customDeepLink.serviceId == EOrderingMode.CLICK_AND_COLLECT.id
        ) baseActivity.redirectToTimeSlot() else if (customDeepLink.serviceId == EOrderingMode.PAY_MY_BILL.id) {
            // An unrecognised table blocks pay-my-bill, so the pay step is skipped.
            if (customDeepLink.invalidDeeplinkReason != InvalidDeeplinkReason.INVALID_TABLE) {
                baseActivity.redirectToPMB()
            }
        }
    }

    /**
     * An acknowledged sales area in a venue with more than one area uses that area's first image.
     * Otherwise the venue's first image is used. An acknowledged area in a venue with a single
     * area returns null, with no fallback to the venue image.
     */
    fun getImage(customDeepLink: CustomDeepLink): String? {
        var imageUrl: String? = null
        if (shouldAcknowledgeSalesArea(customDeepLink)) {
            if (howManySalesAreaVenueHas(customDeepLink) > 1) {
                if (Accessor.getCurrent().currentSalesArea.images != null && Accessor.getCurrent().currentSalesArea.images.size > 0) {
                    imageUrl = (Accessor.getCurrent().currentSalesArea.images[0] as SalesAreaImage).url
                }
            }
        } else if (Accessor.getCurrent().currentVenue != null) {
            if (Accessor.getCurrent().currentVenue.images != null && Accessor.getCurrent().currentVenue.images.size > 0) {
                imageUrl = (Accessor.getCurrent().currentVenue.images[0] as VenueImage).url
            }
        }
        return imageUrl
    }

    /**
     * True for a null reason and for every reason except INVALID_VENUE, because only a recognised
     * venue has location data to describe.
     */
    fun canCustomLinkSupportLocationCheck(customDeepLink: CustomDeepLink): Boolean {
        return customDeepLink.invalidDeeplinkReason == null || customDeepLink.invalidDeeplinkReason != InvalidDeeplinkReason.INVALID_VENUE
    }

    /**
     * Called from the prompt's dismiss listener, so it fires whichever way the prompt is closed.
     */
    interface DeeplinkButtonListener {
        fun onPositiveButtonClicked()
    }


}
