package com.albelix.mfClass.model;

/**
 * The member's booking status of an event (API "userStatus" / reservation status).
 * MFScheduleItem.getBookingStatusBgResource switches on the ordinals: keep the order.
 */
public enum MFSessionStatusType {
    UNKNOWN,
    AVAILABLE,
    BOOKED_WAITLIST,
    BOOKED,
    OVERLAP,
    UNBOOKED,
    CANCELLED,
    NONE,
    CHANGED,
    NOTIFIED;

    public static MFSessionStatusType getFromString(String apiString) {
        for (MFSessionStatusType type : values()) {
            if (type.name().equals(apiString)) return type;
        }
        return UNKNOWN;
    }

    public String getToString() {
        return name();
    }
}
