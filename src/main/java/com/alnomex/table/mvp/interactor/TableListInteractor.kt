/*
 * Fetches a sales area's tables and answers through TableCallback with either the list or the API
 * error.
 */
package com.alnomex.table.mvp.interactor

import com.alnomex.table.TableItem
import com.txd.api.response.ApiError
import com.xibis.txdvenues.BaseActivity

interface TableListInteractor {

    interface TableCallback {
        fun onReturnTableList(tables: MutableList<TableItem>)

        fun onError(error: ApiError)
    }

    fun getTableList(baseActivity: BaseActivity, venueId: Long, salesAreaId: Long, callback: TableCallback)
}
