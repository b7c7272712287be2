/*
 * Holds one app-wide instance, created by init, that opens the database and preferences and tracks
 * the current venue, sales area, ordering mode and basket. Venue and sales area ids are kept in
 * preferences and looked up in the database on each call. The ordering mode and the basket live
 * only in memory.
 */
package com.xibis.model;

import android.content.Context;

import com.txd.data.AztecSalesArea;
import com.txd.data.Basket;
import com.txd.data.DaoMaster;
import com.txd.data.DaoSession;
import com.txd.data.Venue;
import com.txd.data.migrations.UpgradeHelper;
import com.xibis.txdvenues.prefs.Preferences;

/**
 * The app's state: the database session, the preferences, and the current venue, sales area,
 * ordering mode and basket. TXDApplication sets it up when the app starts.
 */
public class Accessor {

    /**
     * Null until init runs; after that getCurrent returns the last instance made.
     */
    private static Accessor current;

    private final Context context;
    private final DaoSession daoSession;
    private final Preferences preferences;
    private final BasketManager basketManager = new BasketManager();
    private Basket.EOrderingMode orderingMode = Basket.EOrderingMode.ORDER_AND_PAY;
    private Basket currentBasket;

    private Accessor(Context context) {
        this.context = context;
        // Opening with DaoMaster.SCHEMA_VERSION lets UpgradeHelper create or rebuild the tables
        // before the session is made.
        daoSession = new DaoMaster(new UpgradeHelper(context, "iorder-db", DaoMaster.SCHEMA_VERSION).getWritableDb()).newSession();
        preferences = new Preferences(context);
    }

    public static void init(Context context) {
        current = new Accessor(context);
    }

    public static Accessor getCurrent() {
        return current;
    }

    public Context getContext() {
        return context;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public BasketManager getBasketManager() {
        return basketManager;
    }

    public long getCurrentVenueId() {
        return preferences.getVenueId();
    }

    public void setCurrentVenue(long venueId) {
        preferences.setVenueId(venueId);
    }

    public Venue getCurrentVenue() {
        return getVenueById(getCurrentVenueId());
    }

    public Venue getVenueById(long venueId) {
        return daoSession.getVenueDao().load(venueId);
    }

    public long getCurrentSalesAreaId() {
        return preferences.getSalesAreaId();
    }

    public AztecSalesArea getCurrentSalesArea() {
        return daoSession.getAztecSalesAreaDao().load(getCurrentSalesAreaId());
    }

    public Basket.EOrderingMode getOrderingMode() {
        return orderingMode;
    }

    public void setOrderingMode(Basket.EOrderingMode orderingMode) {
        this.orderingMode = orderingMode;
    }

    /**
     * The open basket of the current sales area and ordering mode, made when there is none yet;
     * null without a current sales area. It is kept until clearCurrentBasket or a change of sales
     * area or mode.
     */
    public Basket getCurrentBasket() {
        if (getCurrentSalesArea() == null) {
            return null;
        }
        // The basket is replaced when the sales area or the mode has changed. For example, a
        // basket for area 5 in ORDER_AND_PAY is swapped for a new one once the current area
        // becomes 7. Otherwise the same instance is returned without asking the BasketManager.
        if (currentBasket == null || currentBasket.getSalesAreaId() != getCurrentSalesAreaId()
                || currentBasket.getOrderMode() != orderingMode) {
            currentBasket = basketManager.getBasket(daoSession, getCurrentSalesAreaId(), orderingMode);
        }
        return currentBasket;
    }

    public void clearCurrentBasket() {
        // The next getCurrentBasket asks the BasketManager again.
        currentBasket = null;
    }
}
