package com.albelix.blClass.model;

/**
 * The member's booking status of a BL session, as the API names it (UserBookingStatus).
 */
public enum BLSessionStatusType {
    BOOKED("Booked"),
    BOOKED_WAITLIST("BookedOnWaitingList"),
    OVERLAP("Overlap"),
    UPCOMING("Upcoming"),
    UNKNOWN("Unknown"),
    AVAILABLE("Available"),
    NONE("None");

    private final String name;

    BLSessionStatusType(String name) {
        this.name = name;
    }

    public static BLSessionStatusType getFromString(String text) {
        for (BLSessionStatusType type : values()) {
            if (type.name.equalsIgnoreCase(text)) return type;
        }
        return UNKNOWN;
    }
}
