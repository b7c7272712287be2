/*
 * Keeps a product's uid and name. Once it has a DaoSession, it loads its portions on first use and
 * keeps them. getPortionById then searches that kept list by numeric id.
 */
package com.txd.data;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A product of a menu, with its portions. Entity mapped to table "AZTEC_PRODUCT"; written by hand
 * in greenDAO's generated style for its portion lookup.
 */
public class AztecProduct {

    private String uid;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AztecProductDao myDao;

    private List<AztecPortion> portions;

    /**
     * JsonEntities creates products through this constructor by reflection before calling the
     * setters.
     */
    public AztecProduct() {
    }

    public AztecProduct(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAztecProductDao() : null;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access. */
    public List<AztecPortion> getPortions() {
        // Loaded once per instance; portions stored after the first call are not seen through this
        // product.
        if (portions == null) {
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<AztecPortion> portionsNew = daoSession.getAztecPortionDao()._queryAztecProduct_Portions(uid);
            synchronized (this) {
                if (portions == null) {
                    portions = portionsNew;
                }
            }
        }
        return portions;
    }

    /** The portion of this product with the given id, or null when it has none. */
    public AztecPortion getPortionById(int portionId) {
        // A linear scan that returns the first match. It triggers the lazy load, so a product
        // without a session throws here too.
        for (AztecPortion portion : getPortions()) {
            // getId() is unboxed for the comparison, e.g. a portion with id 12L matches portionId
            // 12.
            if (portion.getId() == portionId) {
                return portion;
            }
        }
        return null;
    }
}
