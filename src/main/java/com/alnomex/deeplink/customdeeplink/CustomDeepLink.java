/*
 * Carries one parsed custom deep link between components as a Parcelable: its type, the optional
 * ids and a reason, null while the link counts as valid. The ids and type are fixed at
 * construction. The reason is the only mutable part, set once the link has been checked.
 * writeToParcel and CREATOR must keep the same field order, or the ids are read back into the
 * wrong slots.
 */
package com.alnomex.deeplink.customdeeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parsed custom deep link, and the reason it was found invalid (null for a valid link).
 */
public class CustomDeepLink implements Parcelable {

    private final CustomDeepLinkType customDeepLinkType;
    /**
     * The ids are boxed so that a parameter missing from the link stays null instead of becoming
     * 0.
     */
    private final Long venueId;
    private final Long salesAreaId;
    private final Integer serviceId;
    private final String tableId;
    /**
     * Not set by the constructor; it stays null until setInvalidDeeplinkReason is called.
     */
    private CustomDeeplinkExecution.InvalidDeeplinkReason invalidDeeplinkReason;

    public CustomDeepLink(CustomDeepLinkType customDeepLinkType, Long venueId, Long salesAreaId, Integer serviceId, String tableId) {
        this.customDeepLinkType = customDeepLinkType;
        this.venueId = venueId;
        this.salesAreaId = salesAreaId;
        this.serviceId = serviceId;
        this.tableId = tableId;
    }

    public CustomDeepLinkType getCustomDeepLinkType() {
        return customDeepLinkType;
    }

    public Long getVenueId() {
        return venueId;
    }

    public Long getSalesAreaId() {
        return salesAreaId;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public String getTableId() {
        return tableId;
    }

    public CustomDeeplinkExecution.InvalidDeeplinkReason getInvalidDeeplinkReason() {
        return invalidDeeplinkReason;
    }

    public void setInvalidDeeplinkReason(CustomDeeplinkExecution.InvalidDeeplinkReason invalidDeeplinkReason) {
        this.invalidDeeplinkReason = invalidDeeplinkReason;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type, venueId, salesAreaId, serviceId, tableId, reason;
        // createFromParcel reads in exactly this order.
        dest.writeSerializable(customDeepLinkType);
        // writeValue also records the value's kind, so null ids survive the round trip.
        dest.writeValue(venueId);
        dest.writeValue(salesAreaId);
        dest.writeValue(serviceId);
        dest.writeString(tableId);
        dest.writeSerializable(invalidDeeplinkReason);
    }

    public static final Creator<CustomDeepLink> CREATOR = new Creator<CustomDeepLink>() {
        @Override
        public CustomDeepLink createFromParcel(Parcel in) {
            // The class loader is needed by readValue to rebuild the boxed values.
            ClassLoader loader = CustomDeepLink.class.getClassLoader();
            CustomDeepLink link = new CustomDeepLink((CustomDeepLinkType) in.readSerializable(), (Long) in.readValue(loader),
                    (Long) in.readValue(loader), (Integer) in.readValue(loader), in.readString());
            // The reason goes through its setter because the constructor does not take it; it is
            // read last, as it was written.
            link.setInvalidDeeplinkReason((CustomDeeplinkExecution.InvalidDeeplinkReason) in.readSerializable());
            return link;
        }

        @Override
        public CustomDeepLink[] newArray(int size) {
            return new CustomDeepLink[size];
        }
    };
}
