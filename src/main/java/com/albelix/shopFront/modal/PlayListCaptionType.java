/*
 * Values of a widget's captionType, which PlayListStyle defaults to NONE.
 */
package com.albelix.shopFront.modal;

public enum PlayListCaptionType {
    INLINE, OVERLAY, NONE
}
