package com.albelix.mfClass;

/**
 * Tells the screen that showed the attendance sheet whether attendance was recorded.
 */
public interface CustomInterface {
    void callbackMethod(boolean success);
}
