/*
 * Values of a widget's listLayout field, which PlayListStyle parses with SQUARE as the default.
 */
package com.albelix.shopFront.modal;

public enum ListStyle {
    ROUND, RECTANGLE, SQUARE
}
