/*
 * Replaces, in one transaction, the stored menus of the answer's sales area and the menu layout
 * row for that sales area and ordering mode. After a successful call the database holds this
 * answer's menus for the sales area and no older ones. A failed call changes nothing.
 */
package com.txd.api.callback;

import com.txd.api.iOrderClient;
import com.txd.api.response.ApiError;
import com.txd.api.response.ApiResponse;
import com.txd.api.response.MenusResponse;
import com.txd.data.DaoSession;
import com.txd.data.MenuDao;
import com.txd.data.MenuLayoutType;
import com.txd.data.MenuLayoutTypeDao;
import com.xibis.model.Accessor;

import org.json.JSONObject;

/**
 * Receives the menus call and stores the sales area's menus and their layout for the ordering mode.
 */
public class MenusCallback implements ApiCallback<MenusResponse> {

    @Override
    public void onRequestResult(iOrderClient<?> client, ApiResponse response, MenusResponse result) {
        DaoSession daoSession = Accessor.getCurrent().getDaoSession();
        daoSession.runInTx(() -> {
            // Deleting by sales area before inserting removes menus that the new answer no longer
            // lists; insertOrReplace then writes the rest by key.
            daoSession.getMenuDao().queryBuilder().where(MenuDao.Properties.SalesAreaId.eq(result.getSalesAreaId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.getMenuDao().insertOrReplaceInTx(result.getMenus());
            // The layout row is matched on sales area and ordering mode together, so layouts of
            // other modes for the same area are kept; the type is stored as the enum's name.
            daoSession.getMenuLayoutTypeDao().queryBuilder().where(MenuLayoutTypeDao.Properties.SalesAreaId.eq(result.getSalesAreaId()),
                    MenuLayoutTypeDao.Properties.OrderModeId.eq(result.getOrderModeId())).buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.getMenuLayoutTypeDao().insert(new MenuLayoutType(null, result.getSalesAreaId(), result.getOrderModeId(),
                    result.getMenuDisplayType().name()));
        });
    }

    @Override
    public void onRequestFailed(JSONObject json, ApiError error) {
    }
}
