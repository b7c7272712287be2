/*
 * Checks a custom deep link against the locally stored venue, sales area, service mode and table
 * records, and reports the result to a subclass. The public entry points only forward to abstract
 * hooks, so a subclass decides the order in which the checks run. Each check queries the current
 * DAO session, and a failed check calls finishDeeplinkExecutionProcess with a reason, then returns
 * false. Several checks also write to shared Accessor state (the stored sales area id, the
 * ordering mode and the basket's table), and some of those writes happen even when the check
 * fails. The table check runs last in practice, because it needs the venue and sales area ids to
 * be set.
 */
package com.alnomex.deeplink.customdeeplink

import com.txd.api.response.ApiError
import com.txd.data.AztecSalesAreaDao
import com.txd.data.AztecTable
import com.txd.data.AztecTableDao
import com.txd.data.Basket
import com.txd.data.JoinSalesAreaServiceModeDao
import com.txd.data.JoinVenueServiceModeDao
import com.txd.data.ServiceMode
import com.txd.data.ServiceModeDao
import com.txd.data.VenueDao
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import com.alnomex.deeplink.customdeeplink.type.CustomMenuOrderDeepLink
import com.alnomex.start.openapptype.OpenAppAsType
import com.alnomex.table.TableItem
import com.alnomex.table.mvp.interactor.TableListInteractor
import com.alnomex.table.mvp.interactor.TableListInteractorImpl

/**
 * Base class for executing custom deep links.
 *
 * Provides the checks for venue, sales area, service mode and table of a deep link, and reports
 * each invalid case to the subclass through finishDeeplinkExecutionProcess() with the matching reason.
 */
abstract class CustomDeeplinkExecution {

    /**
     * The reasons passed to finishDeeplinkExecutionProcess. A call with no reason (null) is how
     * the table check reports a fully valid link.
     */
    enum class InvalidDeeplinkReason {
        INVALID_VENUE,
        VENUE_CAN_ORDER_FALSE,
        VENUE_CAN_PLACE_ORDER_FALSE,
        MISSING_SALES_AREA,
        INVALID_SALES_AREA,
        SERVICEMODE_NOT_SUPPORTED,
        SALESAREA_CANORDER_FALSE,
        SALESAREA_CAN_PLACE_ORDER_FALSE,
        SALES_AREA_ORDER_MODE_NOT_SUPPORTED,
        INVALID_SERVICEID,
        INVALID_TABLE,
        MISSING_TABLE,
        INVALID_ACCOUNT_ID
    }

    /**
     * Execute start of deeplink process
     */
    fun executeCustomDeeplink(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType) {
        // The check sequence is left entirely to the subclass's verifyDeeplink; this class only
        // supplies the individual checks it can call.
        verifyDeeplink(baseActivity, customDeepLink, openAppAs)
    }

    fun onVenueCallSucceed(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType) {
        // Called by the venue-loading step after venues are fetched; continuation is left to the
        // subclass.
        proceedWithDeeplinkExecution(baseActivity, customDeepLink, openAppAs)
    }

    fun onVenueCallFailed(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType) {
        // Failure of the venue fetch is forwarded unchanged, and no finish call or reason is
        // produced here.
        onVenueListCallFailed(baseActivity, customDeepLink, openAppAs)
    }

    protected abstract fun proceedWithDeeplinkExecution(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType)

    fun showDeepLinkDialog(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, deepLinkListener: CustomMenuOrderDeepLink.DeeplinkButtonListener? = null) {
        showDeeplinkPrompt(baseActivity, customDeepLink, deepLinkListener)
    }

    fun refreshDeeplinkPrompt(baseActivity: BaseActivity, customDeepLink: CustomDeepLink) {
        refreshCustomDeeplinkPrompt(baseActivity, customDeepLink)
    }

    abstract fun refreshCustomDeeplinkPrompt(baseActivity: BaseActivity, customDeepLink: CustomDeepLink)
    abstract fun showDeeplinkPrompt(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, deepLinkListener: CustomMenuOrderDeepLink.DeeplinkButtonListener?)
    abstract fun onVenueListCallFailed(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType)

    protected abstract fun verifyDeeplink(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType)

    /**
     * Salesarea functions
     */

    /**
     * Validates the sales area, depending on whether the link specifies one.
     */
    fun isSalesAreaValid(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType): Boolean {
        // A non-null salesAreaId selects the strict path, which can return true. The other path
        // always returns false after finishing with a reason.
        return if (customDeepLink.salesAreaId != null) checkIfSalesAreaIsValidIfSpecified(
            baseActivity,
            customDeepLink, openAppAs
        ) else checkIfSalesAreaIsValidIfNotSpecified(
            baseActivity,
            customDeepLink, openAppAs
        )
    }


    /**
     * If the salesarea ID is unspecified, we need to verify the following:
     *
     *      * If the number of matching salesareas is 0
     *           finish with SALESAREA_CANORDER_FALSE
     *
     *      * Otherwise finish with MISSING_SALES_AREA, after storing the salesarea
     *        when there is exactly 1
     *
     * Always returns false.
     */
    fun checkIfSalesAreaIsValidIfNotSpecified(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink,
        openAppAs: OpenAppAsType
    ): Boolean {
        // For PAY_MY_BILL the count is of sales areas offering the link's service mode, whatever
        // their can-order flag. For any other type it counts can-order sales areas, whatever their
        // service modes.
        val salesAreaCount: Int = if (customDeepLink.customDeepLinkType == CustomDeepLinkType.PAY_MY_BILL) { // pay my bill does not depend on can order
            howManySalesAreasSupportService(customDeepLink)
        } else {
            howManySalesAreaHasCanOrderTrue(customDeepLink)
        }
        // A count of 0 is reported as SALESAREA_CANORDER_FALSE even for PAY_MY_BILL, where the
        // count came from service-mode support.
        if (salesAreaCount < 1) {
            finishDeeplinkExecutionProcess(
                baseActivity, customDeepLink, openAppAs,
                InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE
            )
        } else {
            // A sales area is stored only when exactly one qualifies. Example: a venue with three
            // sales areas, two of which can order, gives a count of 2, so nothing is stored and
            // the link still finishes as MISSING_SALES_AREA.
            if (salesAreaCount == 1) {
                setSalesAreaId(customDeepLink)
            }
            finishDeeplinkExecutionProcess(
                baseActivity,
                customDeepLink,
                openAppAs,
                InvalidDeeplinkReason.MISSING_SALES_AREA
            )
        }
        return false
    }

    /**
     * Picks the id with the same rule that produced the count in
     * checkIfSalesAreaIsValidIfNotSpecified. When that count was 1, this therefore returns that
     * single sales area and not -1.
     */
    fun setSalesAreaId(customDeepLink: CustomDeepLink) {
        val salesAreaId = if (customDeepLink.customDeepLinkType == CustomDeepLinkType.PAY_MY_BILL) { // pay my bill does not depend on can order
            getSingleSalesAreaVenueHas(customDeepLink)
        } else {
            selectOneSalesAreaWithCanOrderTrue(customDeepLink)
        }
        // If neither helper finds a match, -1 is written to preferences as the sales area id.
        Accessor.getCurrent().preferences.salesAreaId = salesAreaId
    }

    /**
     * If the salesarea ID is specified, we need to verify the following:
     *
     *      * If the salesarea or service mode is invalid, finish with the matching reason
     *
     *      * If the salesarea and service mode is valid but can order or can place order is false,
     *        finish with the matching reason. Otherwise, store the salesarea and return true
     */
    fun checkIfSalesAreaIsValidIfSpecified(
        baseActivity: BaseActivity,
        customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType
    ): Boolean {
        val daoSession = Accessor.getCurrent().daoSession

        // The lookup also filters on venueId, so a sales area id that belongs to another venue is
        // treated as missing. greenDAO's unique() returns null when no row matches.
        val salesAreaItem = daoSession.aztecSalesAreaDao!!.queryBuilder()
                .where(AztecSalesAreaDao.Properties.Id.eq(customDeepLink.salesAreaId), AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId))
                .unique()

        // This join lookup is keyed only on sales area and service mode, with no venue filter.
        val salesAreaServiceMode = daoSession.joinSalesAreaServiceModeDao!!.queryBuilder()
                .where(JoinSalesAreaServiceModeDao.Properties.SalesAreaId.eq(customDeepLink.salesAreaId), JoinSalesAreaServiceModeDao.Properties.ServiceMode.eq(customDeepLink.serviceId))
                .unique()

        // Only the first failing check is reported. An unknown sales area hides any service-mode
        // problem.
        if (salesAreaItem == null) {
            finishDeeplinkExecutionProcess(
                baseActivity, customDeepLink, openAppAs,
                InvalidDeeplinkReason.INVALID_SALES_AREA
            )

        } else if (salesAreaServiceMode == null) {
            // Reached through isSalesAreaValid, salesAreaId is non-null here. The sales area is
            // stored even though it does not offer the mode, so later steps still know which area
            // the link named.
            Accessor.getCurrent().preferences.salesAreaId = customDeepLink.salesAreaId!!
            finishDeeplinkExecutionProcess(baseActivity, customDeepLink, openAppAs, InvalidDeeplinkReason.SALES_AREA_ORDER_MODE_NOT_SUPPORTED)

        } else {
            /**
             * Slightly different where if the mainAction of deeplink is pay my bill.
             * Payment screen opening does not depend on settings flags.
             */
            if (customDeepLink.customDeepLinkType == CustomDeepLinkType.PAY_MY_BILL) {
                // Returns before the can-order flags are read, so a PAY_MY_BILL link with an
                // existing area and supported mode is always accepted here.
                Accessor.getCurrent().preferences.salesAreaId = customDeepLink.salesAreaId!!
                return true
            }

            when {
                // Branch order decides the reason. If canOrder and canPlaceOrder are both false,
                // SALESAREA_CANORDER_FALSE is reported, not the place-order reason.
                salesAreaItem.canOrder && salesAreaItem.canPlaceOrder -> {
                    Accessor.getCurrent().preferences.salesAreaId = customDeepLink.salesAreaId!!
                    return true
                }
                salesAreaItem.canOrder.not() -> {
                    Accessor.getCurrent().preferences.salesAreaId = customDeepLink.salesAreaId!!
                    finishDeeplinkExecutionProcess(baseActivity, customDeepLink, openAppAs, InvalidDeeplinkReason.SALESAREA_CANORDER_FALSE)
                }
                salesAreaItem.canPlaceOrder.not() -> {
                    Accessor.getCurrent().preferences.salesAreaId = customDeepLink.salesAreaId!!
                    finishDeeplinkExecutionProcess(baseActivity, customDeepLink, openAppAs, InvalidDeeplinkReason.SALESAREA_CAN_PLACE_ORDER_FALSE)
                }
            }
        }
        // Every path that finishes with a reason ends here, so false always means
        // finishDeeplinkExecutionProcess has already been called.
        return false
    }


    /**
     * Venue functions
     */

    /**
     * Check if the venue id is available in TXD database. Else, finish with INVALID_VENUE
     */
    fun isVenueValid(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType): Boolean {
        // venueId must be non-null, because the !! on the next lines throws otherwise.
        val venueDao = Accessor.getCurrent().daoSession.venueDao
        val venueItem = venueDao!!.queryBuilder()
                .where(VenueDao.Properties.Id.eq(customDeepLink.venueId!!)).unique()

        // A null result means no venue with this id is stored locally, and the only reason
        // reported here is INVALID_VENUE.
        if (venueItem == null) {
            finishDeeplinkExecutionProcess(baseActivity, customDeepLink, openAppAs, InvalidDeeplinkReason.INVALID_VENUE)
            return false
        }
        return true
    }

    /**
     * Check if the venue can order and can place orders. Else, finish with the matching reason
     */
    fun isVenueCanOrder(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType): Boolean {
        val venueDao = Accessor.getCurrent().daoSession.venueDao
        val venueItem = venueDao!!.queryBuilder()
            .where(VenueDao.Properties.Id.eq(customDeepLink.venueId!!)).unique()

        when {
            // canOrder is a Boolean, while canPlaceOrder is compared as a number. Only canOrder
            // true together with canPlaceOrder equal to 1 passes.
            venueItem.canOrder && venueItem.canPlaceOrder == 1 -> {
                return true
            }
            // A venue that cannot order is reported as VENUE_CAN_ORDER_FALSE whatever its
            // canPlaceOrder value.
            venueItem.canOrder.not() -> {
                finishDeeplinkExecutionProcess(
                    baseActivity,
                    customDeepLink,
                    openAppAs,
                    InvalidDeeplinkReason.VENUE_CAN_ORDER_FALSE
                )
            }
            // Only the value 1 counts as allowed in the first branch.
            venueItem.canPlaceOrder == 0 -> {
                // Before reporting, the sales area is pre-stored only if the venue has exactly one
                // sales area and it can order. Example: sales areas A (can order) and B give -1,
                // so nothing is stored.
                if (getSalesAreaHasCanOrderTrue(customDeepLink) != -1L) {
                    Accessor.getCurrent().preferences.salesAreaId = getSalesAreaHasCanOrderTrue(customDeepLink)
                }
                finishDeeplinkExecutionProcess(
                    baseActivity,
                    customDeepLink,
                    openAppAs,
                    InvalidDeeplinkReason.VENUE_CAN_PLACE_ORDER_FALSE
                )
            }
        }
        // Reached after either failure branch, and also when no branch matches, for example
        // canOrder true with canPlaceOrder neither 0 nor 1.
        return false
    }


    /**
     * Service mode functions
     */

    /**
     * If the service mode is missing, unknown or not offered by the venue, finish with INVALID_SERVICEID.
     * Else, set the service mode in Accessor and check that at least one salesarea supports it.
     */
    fun isServiceModeValid(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType): Boolean {
        // Three separate failures (no serviceId, an unknown service mode, a mode the venue does
        // not offer) all finish with the same INVALID_SERVICEID reason.
        var serviceModeItem: ServiceMode?
        if (customDeepLink.serviceId != null) {
            serviceModeItem = Accessor.getCurrent().daoSession.serviceModeDao!!.queryBuilder()
                .where(ServiceModeDao.Properties.Id.eq(customDeepLink.serviceId)).unique()
        } else {
            finishDeeplinkExecutionProcess(
                baseActivity,
                customDeepLink,
                openAppAs,
                InvalidDeeplinkReason.INVALID_SERVICEID
            )
            return false
        }

        if (serviceModeItem == null) {
            finishDeeplinkExecutionProcess(
                baseActivity,
                customDeepLink,
                openAppAs,
                InvalidDeeplinkReason.INVALID_SERVICEID
            )

        } else {
            // The venue-level join must contain the mode before any sales-area support is checked.
            val venueServiceMode = Accessor.getCurrent().daoSession.joinVenueServiceModeDao!!.queryBuilder()
                    .where(JoinVenueServiceModeDao.Properties.VenueId.eq(customDeepLink.venueId), JoinVenueServiceModeDao.Properties.ServiceMode.eq(serviceModeItem.id))
                    .unique()

            if (venueServiceMode == null) {
                finishDeeplinkExecutionProcess(
                    baseActivity,
                    customDeepLink,
                    openAppAs,
                    InvalidDeeplinkReason.INVALID_SERVICEID
                )

            } else {
                // The ordering mode is set on Accessor before sales-area support is checked, so it
                // stays set even when SERVICEMODE_NOT_SUPPORTED is reported next.
                Accessor.getCurrent().setOrderingMode(Basket.EOrderingMode.getModeById(customDeepLink.serviceId))
                // The helper returns null on success, so a null result maps to true.
                return if (doWeHaveAtLeastOneSalesAreaWithServiceMode(customDeepLink) == null) {
                    true
                } else {
                    finishDeeplinkExecutionProcess(
                        baseActivity,
                        customDeepLink,
                        openAppAs,
                        InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED
                    )
                    false
                }
            }
        }
        // Only reached after one of the INVALID_SERVICEID finish calls above.
        return false
    }

    /**
     * Returns null if any salesarea of the venue supports the service mode, else SERVICEMODE_NOT_SUPPORTED
     */
    fun doWeHaveAtLeastOneSalesAreaWithServiceMode(customDeepLink: CustomDeepLink): InvalidDeeplinkReason? {
        // Runs one join query per sales area and stops at the first area that offers the mode. A
        // venue with no sales areas yields SERVICEMODE_NOT_SUPPORTED.
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
                .where(AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId)).list()
        for (salesAreaItem in salesAreaList) {
            val salesAreaServiceMode = Accessor.getCurrent().daoSession.joinSalesAreaServiceModeDao!!.queryBuilder()
                    .where(JoinSalesAreaServiceModeDao.Properties.SalesAreaId.eq(salesAreaItem.id), JoinSalesAreaServiceModeDao.Properties.ServiceMode.eq(customDeepLink.serviceId))
                    .list()
            if (salesAreaServiceMode.size > 0) {
                return null
            }
        }
        return InvalidDeeplinkReason.SERVICEMODE_NOT_SUPPORTED
    }

    /**
     * Counts sales areas of the venue that have at least one join row for the link's service mode.
     * Example: for areas A, B and C where B and C offer the mode, it returns 2.
     */
    fun howManySalesAreasSupportService(customDeepLink: CustomDeepLink): Int {
        var count = 0
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
            .where(AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId)).list()
        for (salesAreaItem in salesAreaList) {
            val salesAreaServiceMode = Accessor.getCurrent().daoSession.joinSalesAreaServiceModeDao!!.queryBuilder()
                .where(
                        JoinSalesAreaServiceModeDao.Properties.SalesAreaId.eq(salesAreaItem.id),
                        JoinSalesAreaServiceModeDao.Properties.ServiceMode.eq(customDeepLink.serviceId)
                ).list()
            if (salesAreaServiceMode.size > 0) {
                count += 1
            }
        }
        return count
    }

    /**
     * Counts can-order sales areas of the venue in a single query, ignoring service modes and
     * canPlaceOrder.
     */
    fun howManySalesAreaHasCanOrderTrue(customDeepLink: CustomDeepLink): Int {
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
                .where(AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId), AztecSalesAreaDao.Properties.CanOrder.eq(true)).list()
        // The null fallback turns a null list into 0.
        return salesAreaList?.size?: 0
    }

    /**
     * Counts every sales area of the venue, with no flag or service-mode filter.
     */
    fun howManySalesAreaVenueHas(customDeepLink: CustomDeepLink): Int {
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
                .where(AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId)).list()
        return salesAreaList?.size?: 0
    }

    fun getSingleSalesAreaVenueHas(customDeepLink: CustomDeepLink): Long {
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
            .where(AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId)).list().filter {
                // count() runs a count query per sales area, so the filter costs one extra query
                // for each sales area of the venue.
                Accessor.getCurrent().daoSession.joinSalesAreaServiceModeDao!!.queryBuilder().where(JoinSalesAreaServiceModeDao.Properties.SalesAreaId.eq(it.id),
                    JoinSalesAreaServiceModeDao.Properties.ServiceMode.eq(customDeepLink.serviceId)).count() > 0 }
        // Returns the first salesarea of the venue in query order that offers the link's service
        // mode, or -1 when none does. It does not filter by can order.
        return if (salesAreaList != null && salesAreaList.isNotEmpty()) salesAreaList[0].id!! else -1L
    }

    /**
     * Returns the salesarea id only when the venue has exactly one salesarea and it can order, else -1
     */
    fun getSalesAreaHasCanOrderTrue(customDeepLink: CustomDeepLink): Long {
        val totalSalesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
            .where(AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId)).list()
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
            .where(
                    AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId),
                AztecSalesAreaDao.Properties.CanOrder.eq(true)
            ).list()
        // Both conditions must hold. Example: areas A (can order) and B (cannot) give a total of 2
        // and a can-order count of 1, so the result is -1.
        return if (totalSalesAreaList.size == 1 && salesAreaList.size == 1) salesAreaList[0].id
        else -1L
    }

    /**
     * Unlike getSalesAreaHasCanOrderTrue, the total number of sales areas does not matter here.
     * With A (can order) and B (cannot), A's id is returned.
     */
    fun selectOneSalesAreaWithCanOrderTrue(customDeepLink: CustomDeepLink): Long {
        val salesAreaList = Accessor.getCurrent().daoSession.aztecSalesAreaDao!!.queryBuilder()
            .where(
                AztecSalesAreaDao.Properties.VenueId.eq(customDeepLink.venueId),
                AztecSalesAreaDao.Properties.CanOrder.eq(true)
            ).list()
        return if (salesAreaList.size == 1) salesAreaList[0].id
        else -1L
    }

    /**
     * Table functions
     */
    fun isTableValid(customDeepLink: CustomDeepLink): Boolean {
        // The link's tableId is matched against the table Number column, within the link's venue
        // and sales area.
        val table = getTableBasedOnLink(customDeepLink)
        // A null or empty result means the table is invalid. Several matches still count as valid.
        return table.isNullOrEmpty().not()
    }

    fun getTableBasedOnLink(customDeepLink: CustomDeepLink) : List<AztecTable>? {
        return Accessor.getCurrent().daoSession.aztecTableDao!!.queryBuilder()
            .where(
                AztecTableDao.Properties.VenueId.eq(customDeepLink.venueId),
                AztecTableDao.Properties.SalesAreaId.eq(customDeepLink.salesAreaId),
                AztecTableDao.Properties.Number.eq(customDeepLink.tableId)
            ).list()
    }

    fun setTable(customDeepLink: CustomDeepLink){
        // Without a matching table this does nothing, and the basket is left unchanged.
        val table = getTableBasedOnLink(customDeepLink)
        if (!table.isNullOrEmpty()) {
            // The basket is looked up by sales area and ordering mode, so salesAreaId and
            // serviceId must both be non-null.
            Accessor.getCurrent().basketManager.getBasket(
                    Accessor.getCurrent().daoSession, customDeepLink.salesAreaId!!, Basket.EOrderingMode.getModeById(customDeepLink.serviceId!!)
            ).apply {
                // When several tables share the number, the first match in query order is used.
                tableUUId = table[0].uuID
                // This reattaches the basket entity to the current DAO session after its table is
                // changed, and stores the change.
                __setDaoSession(Accessor.getCurrent().daoSession)
                Accessor.getCurrent().daoSession.update(this)
            }
        }
    }

    open fun getTables(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType) {
        // Without a tableId no request is made, and the link finishes as MISSING_TABLE.
        if (customDeepLink.tableId != null) {
            val tableListInteractor = TableListInteractorImpl()
            val callback = object : TableListInteractor.TableCallback {
                override fun onReturnTableList(tables: MutableList<TableItem>) {
                    // Validity is decided by the local table query, not by the tables list passed
                    // to this callback. A valid table finishes with no reason.
                    if (isTableValid(customDeepLink)) {
                        finishDeeplinkExecutionProcess(baseActivity, customDeepLink, openAppAs)
                    } else {
                        finishDeeplinkExecutionProcess(
                            baseActivity,
                            customDeepLink,
                            openAppAs,
                            InvalidDeeplinkReason.INVALID_TABLE
                        )
                    }
                }

                override fun onError(error: ApiError) {
                    // On a failed table request, any table already chosen on the current basket is
                    // cleared before INVALID_TABLE is reported.
                    val basket = Accessor.getCurrent().currentBasket
                    if (basket != null) {
                        basket.removeTableSelection()
                    }

                    finishDeeplinkExecutionProcess(
                        baseActivity,
                        customDeepLink,
                        openAppAs,
                        InvalidDeeplinkReason.INVALID_TABLE
                    )
                }
            }
            // The result arrives through the callback above, and both callback methods end in a
            // finish call. venueId and salesAreaId must be non-null here.
            tableListInteractor.getTableList(baseActivity, customDeepLink.venueId!!, customDeepLink.salesAreaId!!, callback)
        } else {
            finishDeeplinkExecutionProcess(baseActivity, customDeepLink, openAppAs, InvalidDeeplinkReason.MISSING_TABLE)
        }
    }

    /**
     * The single exit point for every check. Subclasses receive null for a valid link, or the
     * reason that stopped the checks.
     */
    abstract fun finishDeeplinkExecutionProcess(baseActivity: BaseActivity, customDeepLink: CustomDeepLink, openAppAs: OpenAppAsType, invalidDeeplinkReason: InvalidDeeplinkReason? = null)
}
