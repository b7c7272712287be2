/*
 * Writes every entity array of a menu display groups answer to the database, one entity type per
 * key, through JsonEntities. Rows are inserted or replaced by key, so rows from earlier answers
 * that this one does not list stay stored. A failed call stores nothing.
 */
package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.api.response.MenuDisplayGroupsResponse;
import com.txd.data.AztecChoice;
import com.txd.data.AztecChoiceGroup;
import com.txd.data.AztecPortion;
import com.txd.data.AztecProduct;
import com.txd.data.DisplayRecord;
import com.txd.data.JoinDisplayRecordToKeyword;
import com.txd.data.Keyword;
import com.txd.data.MenuDisplayGroupItem;
import com.txd.data.PortionChoiceGroupDisplay;
import com.txd.data.PortionRatio;
import com.txd.data.UpsellGroup;
import com.txd.data.UpsellItem;
import com.xibis.model.Accessor;

import org.json.JSONObject;

/**
 * Receives a menu's display groups and stores them with everything they show.
 */
public class MenuDisplayGroupsCallback implements ApiCallback<MenuDisplayGroupsResponse> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, MenuDisplayGroupsResponse result) {
        JSONObject json = result.getJson();
        // runInTx makes the twelve stores one transaction: if any key is missing or malformed,
        // JsonEntities throws, the transaction is not marked successful and none of this answer's
        // arrays are kept.
        Accessor.getCurrent().getDaoSession().runInTx(() -> {
            // Each array must be present in the answer, even when it is empty, because
            // JsonEntities reads it with getJSONArray.
            JsonEntities.store(MenuDisplayGroupItem.class, json, "items");
            JsonEntities.store(DisplayRecord.class, json, "displayRecords");
            JsonEntities.store(AztecProduct.class, json, "products");
            JsonEntities.store(AztecPortion.class, json, "portions");
            JsonEntities.store(AztecChoiceGroup.class, json, "choiceGroups");
            JsonEntities.store(PortionChoiceGroupDisplay.class, json, "portionChoiceGroupDisplays");
            JsonEntities.store(AztecChoice.class, json, "choices");
            JsonEntities.store(PortionRatio.class, json, "portionRatios");
            JsonEntities.store(Keyword.class, json, "keywords");
            JsonEntities.store(JoinDisplayRecordToKeyword.class, json, "joinDisplayRecordToKeywords");
            JsonEntities.store(UpsellGroup.class, json, "upsellGroups");
            JsonEntities.store(UpsellItem.class, json, "upsellItems");
        });
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
    }
}
