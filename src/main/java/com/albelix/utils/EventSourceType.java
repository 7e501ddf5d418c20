package com.albelix.utils;

/**
 * Where a module open or an event came from.
 */
public enum EventSourceType {
    NATURAL(1),
    CODE_SCAN(6);

    private final int value;

    EventSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
