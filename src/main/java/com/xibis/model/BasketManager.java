/*
 * Looks up, through a greenDAO query, the basket whose sales area and ordering mode match and
 * whose order timestamp is still null. If no basket matches, it builds a new one for that area and
 * mode and inserts it before returning it.
 */
package com.xibis.model;

import com.txd.data.Basket;
import com.txd.data.BasketDao;
import com.txd.data.DaoSession;

import java.util.List;

/**
 * Finds the open basket of a sales area and ordering mode.
 */
public class BasketManager {

    /** The open (not yet placed) basket of the sales area and mode, stored new when there is none. */
    public Basket getBasket(DaoSession daoSession, long salesAreaId, Basket.EOrderingMode orderingMode) {
        List<Basket> baskets = daoSession.getBasketDao().queryBuilder()
                .where(BasketDao.Properties.SalesAreaId.eq(salesAreaId), BasketDao.Properties.OrderModeId.eq(orderingMode.getId()),
                        BasketDao.Properties.OrderTimeStamp.isNull())
                .list();
        // When several unplaced baskets match, the first one the query returns is used; the query
        // sets no sort order.
        if (!baskets.isEmpty()) {
            return baskets.get(0);
        }
        Basket basket = new Basket(null, salesAreaId, orderingMode.getId(), null, null, 0, 0, 0, null, null);
        // The insert stores the basket, so a later call with the same area and mode finds this one
        // instead of building another.
        daoSession.getBasketDao().insert(basket);
        return basket;
    }
}
