/*
 * Asks the API for a sales area's tables, then answers from the local database instead of the
 * response body. The answer is every stored table for salesAreaId, each wrapped as a TableItem.
 */
package com.alnomex.table.mvp.interactor

import com.alnomex.table.TableItem
import com.txd.api.callback.TablesCallback
import com.txd.api.iOrderClient
import com.txd.api.response.ApiError
import com.txd.api.response.ApiResponse
import com.txd.data.AztecTableDao
import com.xibis.model.Accessor
import com.xibis.txdvenues.BaseActivity
import org.json.JSONObject

class TableListInteractorImpl : TableListInteractor {

    override fun getTableList(baseActivity: BaseActivity, venueId: Long, salesAreaId: Long, callback: TableListInteractor.TableCallback) {
        baseActivity.txdApplication.iOrderClient.getTables(venueId, salesAreaId, object : TablesCallback() {
            override fun onRequestResult(client: iOrderClient<*>?, response: ApiResponse?, result: JSONObject?) {
                // The base class handles the result before the query runs, so anything
                // TablesCallback stores from it is already there when the tables are read.
                super.onRequestResult(client, response, result)
                callback.onReturnTableList(Accessor.getCurrent().daoSession.aztecTableDao.queryBuilder()
                    .where(AztecTableDao.Properties.SalesAreaId.eq(salesAreaId)).list().map { TableItem(it) }.toMutableList())
            }

            override fun onRequestFailed(json: JSONObject?, error: ApiError) {
                callback.onError(error)
            }
        })
    }
}
