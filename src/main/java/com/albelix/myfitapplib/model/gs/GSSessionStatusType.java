package com.albelix.myfitapplib.model.gs;

public enum GSSessionStatusType {
    UNBOOKED, BOOKED_PAID, BOOKED_UNPAID, BOOKED_WAITLIST;

    public static GSSessionStatusType getFromString(String value) {
        for (GSSessionStatusType type : values()) {
            if (type.name().equalsIgnoreCase(value)) return type;
        }
        return UNBOOKED;
    }
}
