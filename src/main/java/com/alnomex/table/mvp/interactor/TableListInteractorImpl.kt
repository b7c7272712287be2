package com.alnomex.table.mvp.interactor

import com.xibis.txdvenues.BaseActivity

class TableListInteractorImpl : TableListInteractor {

    override fun getTableList(baseActivity: BaseActivity, venueId: Long, salesAreaId: Long, callback: TableListInteractor.TableCallback) {
        TODO("Custom deep links: from the link to the prompt and the next step")
    }
}
