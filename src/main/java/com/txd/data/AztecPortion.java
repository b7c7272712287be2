/*
 * Holds a portion's fields as nullable properties, set by the full constructor or by JsonEntities
 * through the setters. Once it has a DaoSession, it loads its PortionChoiceGroupDisplay rows on
 * first request and keeps them. A portion made with new has no session, so asking it for its
 * choice groups throws until __setDaoSession gives it one.
 */
package com.txd.data;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A portion (size) of a product, with its price and the choice groups offered with it. Entity
 * mapped to table "AZTEC_PORTION"; written by hand in greenDAO's generated style because its choice
 * groups refer to it by an Int portion id.
 */
public class AztecPortion {

    private Long id;
    private String productUId;
    private String displayName;
    private String name;
    private String description;
    private Double price;
    private Double supplementPrice;
    private Integer calories;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AztecPortionDao myDao;

    private List<PortionChoiceGroupDisplay> portionChoiceGroupDisplayList;

    /**
     * JsonEntities creates portions through this constructor by reflection before calling the
     * setters.
     */
    public AztecPortion() {
    }

    public AztecPortion(Long id, String productUId, String displayName, String name, String description, Double price, Double supplementPrice,
                        Integer calories) {
        this.id = id;
        this.productUId = productUId;
        this.displayName = displayName;
        this.name = name;
        this.description = description;
        this.price = price;
        this.supplementPrice = supplementPrice;
        this.calories = calories;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes the relation getter throw as detached.
        myDao = daoSession != null ? daoSession.getAztecPortionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductUId() {
        return productUId;
    }

    public void setProductUId(String productUId) {
        this.productUId = productUId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getSupplementPrice() {
        return supplementPrice;
    }

    public void setSupplementPrice(Double supplementPrice) {
        this.supplementPrice = supplementPrice;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    /** To-many relationship, resolved on first access: the choice groups, in their display order. */
    public List<PortionChoiceGroupDisplay> getPortionChoiceGroupDisplayList() {
        // The list is loaded once and then kept, so rows changed in the database later are not
        // seen through this instance.
        if (portionChoiceGroupDisplayList == null) {
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<PortionChoiceGroupDisplay> listNew = daoSession.getPortionChoiceGroupDisplayDao()
                    ._queryAztecPortion_PortionChoiceGroupDisplayList(id.intValue());
            // The query runs outside the lock. The lock only makes sure that when two threads load
            // at once, the first list stored is the one both return.
            synchronized (this) {
                if (portionChoiceGroupDisplayList == null) {
                    portionChoiceGroupDisplayList = listNew;
                }
            }
        }
        return portionChoiceGroupDisplayList;
    }
}
