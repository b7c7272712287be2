/*
 * Keeps the answer of the additional order information call as a single ApiHistory row under the
 * endpoint name getAdditionalOrderInformation. A failed call leaves the stored row unchanged.
 */
package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.data.ApiHistory;
import com.txd.data.ApiHistoryDao;
import com.xibis.model.Accessor;

import org.json.JSONObject;

/**
 * Receives the additional order information call and keeps its answer in ApiHistory.
 */
public class GetAdditionalInformationDeliveryToLocationCallback implements ApiCallback<JSONObject> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, JSONObject result) {
        saveReposneToApiHistoryInDb(result);
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
    }

    /** Makes the response the stored one; null leaves none stored. */
    public static void saveReposneToApiHistoryInDb(JSONObject response) {
        ApiHistoryDao apiHistoryDao = Accessor.getCurrent().getDaoSession().getApiHistoryDao();
        // All earlier rows for this endpoint are deleted first, so each save leaves at most one
        // row for it; entities already loaded stay in the session's cache rather than being
        // detached.
        apiHistoryDao.queryBuilder().where(ApiHistoryDao.Properties.Endpoint.eq("getAdditionalOrderInformation")).buildDelete().executeDeleteWithoutDetachingEntities();
        if (response != null) {
            apiHistoryDao.insert(new ApiHistory(null, "getAdditionalOrderInformation", response.toString()));
        }
    }
}
