/*
 * Stores a venue's details and loads its images and sales areas lazily from the database by the
 * venue's id. Both lists are cached on first access and never reset, so rows added later are seen
 * only through a fresh instance. The list getters need the entity attached through
 * __setDaoSession. A venue read from a parcel carries only its constructor fields and has no
 * session.
 */
package com.txd.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.DaoException;

/**
 * A venue of the ordering API. Entity mapped to table "VENUE"; written by hand in greenDAO's
 * generated style because it is Parcelable and derives its locale.
 */
public class Venue implements Parcelable {

    private Long id;
    private String name;
    private String city;
    private String currencyCode;
    /** An IETF language tag such as "en-GB". */
    private String locale;
    private boolean canOrder;
    private int canPlaceOrder;
    private double latitude;
    private double longitude;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VenueDao myDao;

    private List<VenueImage> images;
    private List<AztecSalesArea> salesAreas;

    public Venue() {
    }

    public Venue(Long id, String name, String city, String currencyCode, String locale, boolean canOrder, int canPlaceOrder) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.currencyCode = currencyCode;
        this.locale = locale;
        this.canOrder = canOrder;
        this.canPlaceOrder = canPlaceOrder;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the venue, after which the list getters throw DaoException
        // unless their lists are already loaded.
        myDao = daoSession != null ? daoSession.getVenueDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean getCanOrder() {
        return canOrder;
    }

    public void setCanOrder(boolean canOrder) {
        this.canOrder = canOrder;
    }

    public int getCanPlaceOrder() {
        return canPlaceOrder;
    }

    public void setCanPlaceOrder(int canPlaceOrder) {
        this.canPlaceOrder = canPlaceOrder;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The locale the venue's prices are formatted in. */
    public Locale getVenueLocale() {
        // Parses the stored tag, so "en-GB" yields language "en" and country "GB".
        return Locale.forLanguageTag(locale);
    }

    /** To-many relationship, resolved on first access. */
    public List<VenueImage> getImages() {
        if (images == null) {
            __throwIfDetached();
            // Attachment is checked first, and the query runs outside the lock.
            List<VenueImage> imagesNew = daoSession.getVenueImageDao()._queryVenue_Images(id);
            synchronized (this) {
                // Checked again under the lock so that concurrent first calls all return the first
                // list published.
                if (images == null) {
                    images = imagesNew;
                }
            }
        }
        return images;
    }

    /** To-many relationship, resolved on first access. */
    public List<AztecSalesArea> getSalesAreas() {
        if (salesAreas == null) {
            __throwIfDetached();
            // Same lazy pattern as getImages, with its own cache.
            List<AztecSalesArea> salesAreasNew = daoSession.getAztecSalesAreaDao()._queryVenue_SalesAreas(id);
            synchronized (this) {
                if (salesAreas == null) {
                    salesAreas = salesAreasNew;
                }
            }
        }
        return salesAreas;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order of the seven-argument constructor, which CREATOR calls with its
        // reads in that same order; canOrder travels as 1 or 0.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(currencyCode);
        dest.writeString(locale);
        dest.writeInt(canOrder ? 1 : 0);
        dest.writeInt(canPlaceOrder);
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so each read lines up with its write. The new
            // venue has no session, so getImages and getSalesAreas throw until it is attached.
            return new Venue((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt() == 1, in.readInt());
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
