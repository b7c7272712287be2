/*
 * Stores a basket's header fields and, once it has a DaoSession, loads its items, vouchers,
 * rewards, gift cards and taxes by the basket id on first use and keeps them. It also travels
 * between Android components as a Parcel. writeToParcel reads every relation, so the basket must
 * have a session when it is written. CREATOR rebuilds a copy without a session whose relation
 * lists come straight from the parcel.
 */
package com.txd.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A basket, and once placed an order. Entity mapped to table "BASKET"; written by hand in
 * greenDAO's generated style because it is Parcelable and carries its ordering mode.
 */
public class Basket implements Parcelable {

    /** The ordering API's service modes; each id is the id of its ServiceMode row. */
    public enum EOrderingMode {
        /**
         * Only PAY_MY_BILL reports that re-ordering is not supported.
         */
        ORDER_AND_PAY(1, true),
        CLICK_AND_COLLECT(2, true),
        DELIVERY_TO_LOCATION(3, true),
        PAY_MY_BILL(4, false);

        private final int id;
        private final boolean reOrderingSupported;

        EOrderingMode(int id, boolean reOrderingSupported) {
            this.id = id;
            this.reOrderingSupported = reOrderingSupported;
        }

        public int getId() {
            return id;
        }

        public boolean isReOrderingSupported() {
            return reOrderingSupported;
        }

        /** The mode with this id, or null for an unknown id. */
        public static EOrderingMode getModeById(Integer id) {
            // A null id skips every comparison instead of unboxing and returns null, e.g.
            // getModeById(3) gives DELIVERY_TO_LOCATION and getModeById(9) gives null.
            for (EOrderingMode mode : values()) {
                if (id != null && mode.id == id) {
                    return mode;
                }
            }
            return null;
        }
    }

    private Long id;
    private Long salesAreaId;
    private Integer orderModeId;
    private String tableUUId;
    private Date orderTimeStamp;
    /**
     * Totals and tip are primitive doubles, so they default to 0.0 and are never null, unlike the
     * boxed ids.
     */
    private double basketTotal;
    private double grandTotal;
    private double tip;
    private String paymentMethod;
    private String chargeToRoomNumber;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BasketDao myDao;

    private List<BasketItem> items;
    private List<Voucher> vouchers;
    private List<Reward> rewards;
    private List<GiftCard> giftCards;
    private List<Tax> taxesList;

    public Basket() {
    }

    public Basket(Long id, Long salesAreaId, Integer orderModeId, String tableUUId, Date orderTimeStamp,
                  double basketTotal, double grandTotal, double tip, String paymentMethod, String chargeToRoomNumber) {
        this.id = id;
        this.salesAreaId = salesAreaId;
        this.orderModeId = orderModeId;
        this.tableUUId = tableUUId;
        this.orderTimeStamp = orderTimeStamp;
        this.basketTotal = basketTotal;
        this.grandTotal = grandTotal;
        this.tip = tip;
        this.paymentMethod = paymentMethod;
        this.chargeToRoomNumber = chargeToRoomNumber;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBasketDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(Long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    public Integer getOrderModeId() {
        return orderModeId;
    }

    public void setOrderModeId(Integer orderModeId) {
        this.orderModeId = orderModeId;
    }

    /**
     * The mode itself is not stored; it is derived from orderModeId on each call.
     */
    public EOrderingMode getOrderMode() {
        return EOrderingMode.getModeById(orderModeId);
    }

    public String getTableUUId() {
        return tableUUId;
    }

    public void setTableUUId(String tableUUId) {
        this.tableUUId = tableUUId;
    }

    public Date getOrderTimeStamp() {
        return orderTimeStamp;
    }

    public void setOrderTimeStamp(Date orderTimeStamp) {
        this.orderTimeStamp = orderTimeStamp;
    }

    public double getBasketTotal() {
        return basketTotal;
    }

    public void setBasketTotal(double basketTotal) {
        this.basketTotal = basketTotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getChargeToRoomNumber() {
        return chargeToRoomNumber;
    }

    public void setChargeToRoomNumber(String chargeToRoomNumber) {
        this.chargeToRoomNumber = chargeToRoomNumber;
    }

    /** Clears the table chosen for this basket and stores the change. */
    public void removeTableSelection() {
        tableUUId = null;
        __throwIfDetached();
        // update writes every column of this row, so any other unsaved field changes on this
        // basket are stored as well.
        myDao.update(this);
    }

    /** To-many relationship, resolved on first access: the basket's top-level lines. */
    public List<BasketItem> getItems() {
        if (items == null) {
            __throwIfDetached();
            // Items are queried by the basket id and then kept until resetItems, so lines added to
            // the database later are seen only after a reset.
            List<BasketItem> itemsNew = daoSession.getBasketItemDao()._queryBasket_Items(id);
            synchronized (this) {
                if (items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        // Only the items relation has a reset; the other relation lists stay as first loaded for
        // the life of this instance.
        items = null;
    }

    /** To-many relationship, resolved on first access. */
    public List<Voucher> getVouchers() {
        if (vouchers == null) {
            __throwIfDetached();
            List<Voucher> vouchersNew = daoSession.getVoucherDao()._queryBasket_Vouchers(id);
            synchronized (this) {
                if (vouchers == null) {
                    vouchers = vouchersNew;
                }
            }
        }
        return vouchers;
    }

    /** To-many relationship, resolved on first access. */
    public List<Reward> getRewards() {
        if (rewards == null) {
            __throwIfDetached();
            List<Reward> rewardsNew = daoSession.getRewardDao()._queryBasket_Rewards(id);
            synchronized (this) {
                if (rewards == null) {
                    rewards = rewardsNew;
                }
            }
        }
        return rewards;
    }

    /** To-many relationship, resolved on first access. */
    public List<GiftCard> getGiftCards() {
        if (giftCards == null) {
            __throwIfDetached();
            List<GiftCard> giftCardsNew = daoSession.getGiftCardDao()._queryBasket_GiftCards(id);
            synchronized (this) {
                if (giftCards == null) {
                    giftCards = giftCardsNew;
                }
            }
        }
        return giftCards;
    }

    /** To-many relationship, resolved on first access. */
    public List<Tax> getTaxesList() {
        if (taxesList == null) {
            __throwIfDetached();
            List<Tax> taxesListNew = daoSession.getTaxDao()._queryBasket_TaxesList(id);
            synchronized (this) {
                if (taxesList == null) {
                    taxesList = taxesListNew;
                }
            }
        }
        return taxesList;
    }

    /**
     * Shared guard for every relation getter and for removeTableSelection. myDao is null until
     * __setDaoSession supplies a session, which includes every basket rebuilt from a parcel.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The parcel carries the basket with its lines, taxes, vouchers, rewards and gift cards. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the read order in createFromParcel and must change with it.
        // Boxed fields go through writeValue so that nulls survive, and the date travels as its
        // milliseconds or null.
        dest.writeValue(id);
        dest.writeValue(salesAreaId);
        dest.writeValue(orderModeId);
        dest.writeString(tableUUId);
        dest.writeValue(orderTimeStamp == null ? null : orderTimeStamp.getTime());
        dest.writeDouble(basketTotal);
        dest.writeDouble(grandTotal);
        dest.writeDouble(tip);
        dest.writeString(paymentMethod);
        dest.writeString(chargeToRoomNumber);
        // Items use BasketItem's own parceling; CREATOR reads them back with createTypedArrayList.
        dest.writeTypedList(getItems());
        // Only each tax's amount and friendly name travel, preceded by their count; the reader
        // builds each Tax from null, the basket id, the amount and the name.
        dest.writeInt(getTaxesList().size());
        for (Tax tax : getTaxesList()) {
            dest.writeValue(tax.getTaxAmount());
            dest.writeString(tax.getFriendlyName());
        }
        // Vouchers, rewards and gift cards travel as ids only, so the rebuilt copy builds each one
        // from its id and the basket id alone.
        writeIds(dest, getVouchers());
        writeIds(dest, getRewards());
        writeIds(dest, getGiftCards());
    }

    /**
     * Writes the count, then one id per entity. The entity's class picks the getter, and anything
     * that is not a Voucher or a Reward is cast to GiftCard.
     */
    private static void writeIds(Parcel dest, List<?> entities) {
        dest.writeInt(entities.size());
        for (Object entity : entities) {
            dest.writeValue(entity instanceof Voucher ? ((Voucher) entity).getId()
                    : entity instanceof Reward ? ((Reward) entity).getId() : ((GiftCard) entity).getId());
        }
    }

    private static Long readLong(Parcel in) {
        // readValue gives back null for a null written with writeValue, so a missing id or sales
        // area returns as null rather than 0.
        return (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Basket> CREATOR = new Creator<Basket>() {
        @Override
        public Basket createFromParcel(Parcel in) {
            // The id is read first and kept, because every rebuilt tax, voucher, reward and gift
            // card is given it as the basket id.
            Long id = readLong(in);
            Long timeStamp;
            // Java evaluates arguments left to right, matching the write order: sales area, mode,
            // table, timestamp millis (null stays null), basket total, grand total, tip, payment
            // method and room number.
            Basket basket = new Basket(id, readLong(in), (Integer) in.readValue(Integer.class.getClassLoader()),
                    in.readString(), (timeStamp = readLong(in)) == null ? null : new Date(timeStamp),
                    in.readDouble(), in.readDouble(), in.readDouble(), in.readString(), in.readString());
            basket.items = in.createTypedArrayList(BasketItem.CREATOR);
            basket.taxesList = new ArrayList<>();
            // Each loop reads its count once and counts down, e.g. a count of 2 reads two entries.
            // A count of 0 leaves an empty, non-null list, so the getter returns it without
            // querying.
            for (int i = in.readInt(); i > 0; i--) {
                basket.taxesList.add(new Tax(null, id, (Double) in.readValue(Double.class.getClassLoader()), in.readString()));
            }
            basket.vouchers = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                basket.vouchers.add(new Voucher(readLong(in), id));
            }
            basket.rewards = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                basket.rewards.add(new Reward(readLong(in), id));
            }
            basket.giftCards = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                basket.giftCards.add(new GiftCard(readLong(in), id));
            }
            return basket;
        }

        @Override
        public Basket[] newArray(int size) {
            return new Basket[size];
        }
    };
}
