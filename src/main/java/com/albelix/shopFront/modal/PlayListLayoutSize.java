/*
 * Values of a widget's size field, which PlayListStyle defaults to SMALL when it is absent.
 */
package com.albelix.shopFront.modal;

public enum PlayListLayoutSize {
    LARGE, MEDIUM, SMALL
}
