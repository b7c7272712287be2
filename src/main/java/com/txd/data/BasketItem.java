/*
 * Holds one basket line both as a database row and as a tree of objects: a product line whose
 * chosen options are child lines, and each child can have children of its own. Key fields such as
 * displayRecordUId and aztecPortionId back to-one relations that load lazily, and each loaded
 * object is cached with the key it was loaded for. Children are loaded by this line's id on first
 * request. Relation getters, getChildren and deleteDeep need the entity attached through
 * __setDaoSession, and a detached one throws DaoException. Parcelling writes the whole tree of
 * choices, and the copy keeps its children in memory without a session.
 */
package com.txd.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.xibis.model.Accessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * A line of a basket; the choices made for a line are its children, nested as deep as the choices.
 * Entity mapped to table "BASKET_ITEM"; written by hand in greenDAO's generated style because it is
 * Parcelable and has members of its own.
 */
public class BasketItem implements Parcelable {

    private Long id;
    private Long basketId;
    private Long parentId;
    private int quantity;
    private String displayRecordUId;
    private Long aztecPortionId;
    private Long choiceGroupId;
    private Integer choiceIndex;
    private String portionChoiceGroupId;
    private String portionChoiceGroupDisplayId;
    private String subPortionChoiceContainerId;
    private boolean isDefault;
    private boolean isAndedItem;
    private long promotionId;
    private Date dateAdded;
    private Long courseId;
    private Integer courseSortOrder;
    private int basketGroupId;
    private Long upsellGroupId;
    private int lineId;
    /** Whether the app added this line itself rather than the user ordering it. */
    private boolean isBasketAddition;
    /** A choice's price on its line, as chosen; a product's price is its portion's. */
    private Double price;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BasketItemDao myDao;

    private DisplayRecord displayRecord;
    /**
     * The key that displayRecord was loaded for. While it equals displayRecordUId,
     * getDisplayRecord returns the cached object without a query. Like the other resolved keys it
     * is never parcelled, so a copy loads again.
     */
    private transient String displayRecord__resolvedKey;

    private AztecPortion aztecPortion;
    private transient Long aztecPortion__resolvedKey;

    private PortionChoiceGroupDisplay portionChoiceGroup;
    private transient String portionChoiceGroup__resolvedKey;

    private PortionChoiceGroupDisplay subPortionChoiceContainer;
    private transient String subPortionChoiceContainer__resolvedKey;

    /**
     * Null means not loaded yet. getChildren fills it, resetChildren clears it, and a parcelled
     * copy gets the written list directly.
     */
    private List<BasketItem> children;

    public BasketItem() {
    }

    /**
     * The parameter order is also the order in which CREATOR reads the parcel, so a new column
     * goes in the same position here, in writeToParcel and in CREATOR.
     */
    public BasketItem(Long id, Long basketId, Long parentId, int quantity, String displayRecordUId, Long aztecPortionId,
                      Long choiceGroupId, Integer choiceIndex, String portionChoiceGroupId, String portionChoiceGroupDisplayId,
                      String subPortionChoiceContainerId, boolean isDefault, boolean isAndedItem, long promotionId,
                      Date dateAdded, Long courseId, Integer courseSortOrder, int basketGroupId, Long upsellGroupId, int lineId,
                      boolean isBasketAddition, Double price) {
        this.id = id;
        this.basketId = basketId;
        this.parentId = parentId;
        this.quantity = quantity;
        this.displayRecordUId = displayRecordUId;
        this.aztecPortionId = aztecPortionId;
        this.choiceGroupId = choiceGroupId;
        this.choiceIndex = choiceIndex;
        this.portionChoiceGroupId = portionChoiceGroupId;
        this.portionChoiceGroupDisplayId = portionChoiceGroupDisplayId;
        this.subPortionChoiceContainerId = subPortionChoiceContainerId;
        this.isDefault = isDefault;
        this.isAndedItem = isAndedItem;
        this.promotionId = promotionId;
        this.dateAdded = dateAdded;
        this.courseId = courseId;
        this.courseSortOrder = courseSortOrder;
        this.basketGroupId = basketGroupId;
        this.upsellGroupId = upsellGroupId;
        this.lineId = lineId;
        this.isBasketAddition = isBasketAddition;
        this.price = price;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, and __throwIfDetached then throws on the next lazy
        // load.
        myDao = daoSession != null ? daoSession.getBasketItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBasketId() {
        return basketId;
    }

    public void setBasketId(Long basketId) {
        this.basketId = basketId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDisplayRecordUId() {
        return displayRecordUId;
    }

    public void setDisplayRecordUId(String displayRecordUId) {
        this.displayRecordUId = displayRecordUId;
    }

    public Long getAztecPortionId() {
        return aztecPortionId;
    }

    public void setAztecPortionId(Long aztecPortionId) {
        this.aztecPortionId = aztecPortionId;
    }

    public Long getChoiceGroupId() {
        return choiceGroupId;
    }

    public void setChoiceGroupId(Long choiceGroupId) {
        this.choiceGroupId = choiceGroupId;
    }

    public Integer getChoiceIndex() {
        return choiceIndex;
    }

    public void setChoiceIndex(Integer choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    public String getPortionChoiceGroupId() {
        return portionChoiceGroupId;
    }

    public void setPortionChoiceGroupId(String portionChoiceGroupId) {
        this.portionChoiceGroupId = portionChoiceGroupId;
    }

    public String getPortionChoiceGroupDisplayId() {
        return portionChoiceGroupDisplayId;
    }

    public void setPortionChoiceGroupDisplayId(String portionChoiceGroupDisplayId) {
        this.portionChoiceGroupDisplayId = portionChoiceGroupDisplayId;
    }

    public String getSubPortionChoiceContainerId() {
        return subPortionChoiceContainerId;
    }

    public void setSubPortionChoiceContainerId(String subPortionChoiceContainerId) {
        this.subPortionChoiceContainerId = subPortionChoiceContainerId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getIsAndedItem() {
        return isAndedItem;
    }

    public void setIsAndedItem(boolean isAndedItem) {
        this.isAndedItem = isAndedItem;
    }

    public long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Integer getCourseSortOrder() {
        return courseSortOrder;
    }

    public void setCourseSortOrder(Integer courseSortOrder) {
        this.courseSortOrder = courseSortOrder;
    }

    public int getBasketGroupId() {
        return basketGroupId;
    }

    public void setBasketGroupId(int basketGroupId) {
        this.basketGroupId = basketGroupId;
    }

    public Long getUpsellGroupId() {
        return upsellGroupId;
    }

    public void setUpsellGroupId(Long upsellGroupId) {
        this.upsellGroupId = upsellGroupId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public boolean getIsBasketAddition() {
        return isBasketAddition;
    }

    public void setIsBasketAddition(boolean isBasketAddition) {
        this.isBasketAddition = isBasketAddition;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /** To-one relationship, resolved on first access. */
    public DisplayRecord getDisplayRecord() {
        String __key = this.displayRecordUId;
        // A null resolved key always counts as stale, so with a null displayRecordUId every call
        // goes back to the DAO. A key changed with setDisplayRecordUId, for example from "a" to
        // "b", no longer equals the resolved "a" and forces a reload.
        if (displayRecord__resolvedKey == null || !displayRecord__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load runs outside the lock. Only the publishing of the object and its key
            // together is synchronized, so two racing callers may both query, but the pair stays
            // consistent.
            DisplayRecord displayRecordNew = daoSession.getDisplayRecordDao().load(__key);
            synchronized (this) {
                displayRecord = displayRecordNew;
                displayRecord__resolvedKey = __key;
            }
        }
        return displayRecord;
    }

    public void setDisplayRecord(DisplayRecord displayRecord) {
        synchronized (this) {
            this.displayRecord = displayRecord;
            // Keeps the key column in step with the object and marks it resolved, so the next
            // getDisplayRecord returns this object without a query.
            displayRecordUId = displayRecord == null ? null : displayRecord.getUid();
            displayRecord__resolvedKey = displayRecordUId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AztecPortion getAztecPortion() {
        Long __key = this.aztecPortionId;
        if (aztecPortion__resolvedKey == null || !aztecPortion__resolvedKey.equals(__key)) {
            __throwIfDetached();
            AztecPortion aztecPortionNew = daoSession.getAztecPortionDao().load(__key);
            synchronized (this) {
                aztecPortion = aztecPortionNew;
                aztecPortion__resolvedKey = __key;
            }
        }
        return aztecPortion;
    }

    public void setAztecPortion(AztecPortion aztecPortion) {
        synchronized (this) {
            this.aztecPortion = aztecPortion;
            aztecPortionId = aztecPortion == null ? null : aztecPortion.getId();
            aztecPortion__resolvedKey = aztecPortionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PortionChoiceGroupDisplay getPortionChoiceGroup() {
        String __key = this.portionChoiceGroupId;
        if (portionChoiceGroup__resolvedKey == null || !portionChoiceGroup__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // Loads by portionChoiceGroupId only; the separate portionChoiceGroupDisplayId field
            // plays no part in this relation.
            PortionChoiceGroupDisplay portionChoiceGroupNew = daoSession.getPortionChoiceGroupDisplayDao().load(__key);
            synchronized (this) {
                portionChoiceGroup = portionChoiceGroupNew;
                portionChoiceGroup__resolvedKey = __key;
            }
        }
        return portionChoiceGroup;
    }

    public void setPortionChoiceGroup(PortionChoiceGroupDisplay portionChoiceGroup) {
        synchronized (this) {
            this.portionChoiceGroup = portionChoiceGroup;
            portionChoiceGroupId = portionChoiceGroup == null ? null : portionChoiceGroup.getId();
            portionChoiceGroup__resolvedKey = portionChoiceGroupId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PortionChoiceGroupDisplay getSubPortionChoiceContainer() {
        String __key = this.subPortionChoiceContainerId;
        if (subPortionChoiceContainer__resolvedKey == null || !subPortionChoiceContainer__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // Uses the same DAO as getPortionChoiceGroup but has its own key and cache, so the two
            // relations can point at different displays.
            PortionChoiceGroupDisplay subPortionChoiceContainerNew = daoSession.getPortionChoiceGroupDisplayDao().load(__key);
            synchronized (this) {
                subPortionChoiceContainer = subPortionChoiceContainerNew;
                subPortionChoiceContainer__resolvedKey = __key;
            }
        }
        return subPortionChoiceContainer;
    }

    public void setSubPortionChoiceContainer(PortionChoiceGroupDisplay subPortionChoiceContainer) {
        synchronized (this) {
            this.subPortionChoiceContainer = subPortionChoiceContainer;
            subPortionChoiceContainerId = subPortionChoiceContainer == null ? null : subPortionChoiceContainer.getId();
            subPortionChoiceContainer__resolvedKey = subPortionChoiceContainerId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset): the choices of this line. A
     * line not stored yet has none stored.
     */
    public List<BasketItem> getChildren() {
        if (children == null) {
            // Attachment is checked before the id, so even an unsaved line throws when it is
            // detached.
            __throwIfDetached();
            // An unsaved line with a null id gets an empty list without a query. That list stays
            // cached, so choices stored later appear only after resetChildren.
            List<BasketItem> childrenNew = id == null ? new ArrayList<>() : daoSession.getBasketItemDao()._queryBasketItem_Children(id);
            synchronized (this) {
                // Checked again under the lock so that when two threads load at once, the first
                // list published wins and every caller sees the same instance.
                if (children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChildren() {
        // Drops only the cache; the stored rows are untouched.
        children = null;
    }

    /** Deletes this line's stored choices, as deep as they are nested, and then the line itself. */
    public void deleteDeep() {
        // Deletes depth first, choices before their parent. For a line with a choice that has a
        // sub-choice, the sub-choice row goes first, then the choice, then the line.
        for (BasketItem child : getChildren()) {
            child.deleteDeep();
        }
        if (id != null) {
            myDao.delete(this);
        }
        // Clears the cached list of deleted choices, so a later getChildren queries again instead
        // of returning them.
        resetChildren();
    }

    /** The choice group display with this id, or null when the id is null or unknown. */
    public static PortionChoiceGroupDisplay getSafePortionChoiceGroupDisplay(String portionChoiceGroupDisplayId) {
        if (portionChoiceGroupDisplayId == null) {
            return null;
        }
        // Uses the app-wide session from Accessor rather than this entity's, so it also works for
        // detached items, but Accessor.init must have run.
        return Accessor.getCurrent().getDaoSession().getPortionChoiceGroupDisplayDao().load(portionChoiceGroupDisplayId);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The parcel carries the line with its choices, when they are loaded or can be. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in constructor order, and CREATOR reads them back in that order.
        // Nullable boxed values go through writeValue, which records their type, while primitives
        // use the typed writes.
        dest.writeValue(id);
        dest.writeValue(basketId);
        dest.writeValue(parentId);
        dest.writeInt(quantity);
        dest.writeString(displayRecordUId);
        dest.writeValue(aztecPortionId);
        dest.writeValue(choiceGroupId);
        dest.writeValue(choiceIndex);
        dest.writeString(portionChoiceGroupId);
        dest.writeString(portionChoiceGroupDisplayId);
        dest.writeString(subPortionChoiceContainerId);
        // Booleans travel as ints, 1 for true and 0 for false, and CREATOR treats only 1 as true.
        dest.writeInt(isDefault ? 1 : 0);
        dest.writeInt(isAndedItem ? 1 : 0);
        dest.writeLong(promotionId);
        // A date travels as its epoch milliseconds, so 1000 becomes new Date(1000) again in
        // CREATOR, and a null date stays null.
        dest.writeValue(dateAdded == null ? null : dateAdded.getTime());
        dest.writeValue(courseId);
        dest.writeValue(courseSortOrder);
        dest.writeInt(basketGroupId);
        dest.writeValue(upsellGroupId);
        dest.writeInt(lineId);
        dest.writeInt(isBasketAddition ? 1 : 0);
        dest.writeValue(price);
        // Children are written when they are already loaded or can be loaded through an attached
        // DAO, which may query the database here. Each child writes its own children the same way,
        // so the whole tree is included. A detached line with nothing loaded writes a null list,
        // which reads back as null children.
        dest.writeTypedList(children != null || myDao != null ? getChildren() : null);
    }

    public static final Creator<BasketItem> CREATOR = new Creator<BasketItem>() {
        @Override
        public BasketItem createFromParcel(Parcel in) {
            ClassLoader loader = BasketItem.class.getClassLoader();
            // Holds the date's millis so that the null check and the Date share one read inside
            // the argument list. Java evaluates the arguments left to right, which keeps the reads
            // in the order they were written.
            Long dateAdded;
            BasketItem item = new BasketItem((Long) in.readValue(loader), (Long) in.readValue(loader), (Long) in.readValue(loader),
                    in.readInt(), in.readString(), (Long) in.readValue(loader), (Long) in.readValue(loader),
                    (Integer) in.readValue(loader), in.readString(), in.readString(), in.readString(), in.readInt() == 1,
                    in.readInt() == 1, in.readLong(), (dateAdded = (Long) in.readValue(loader)) == null ? null : new Date(dateAdded),
                    (Long) in.readValue(loader), (Integer) in.readValue(loader), in.readInt(), (Long) in.readValue(loader), in.readInt(),
                    in.readInt() == 1, (Double) in.readValue(loader));
            // Set directly because the copy has no session, so its getChildren returns this list
            // without a query. Each child is read by this same CREATOR, nested as deep as it was
            // written.
            item.children = in.createTypedArrayList(CREATOR);
            return item;
        }

        @Override
        public BasketItem[] newArray(int size) {
            return new BasketItem[size];
        }
    };
}
