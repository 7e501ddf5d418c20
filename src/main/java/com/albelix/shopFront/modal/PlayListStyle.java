/*
 * Reads a widget's layout type, caption type, size, corner flag and list shape from JSON, matching
 * each string to an enum constant and using a default when the key is absent.
 */
package com.albelix.shopFront.modal;

import org.json.JSONObject;

public class PlayListStyle {
    public PlayListLayoutAdapterType type;
    public PlayListCaptionType captionType;
    public PlayListLayoutSize size;
    public boolean imageCornerRadius;
    public ListStyle listLayout;

    public PlayListStyle(JSONObject widget) {
        // valueOf throws IllegalArgumentException for a string that names no constant.
        type = PlayListLayoutAdapterType.valueOf(widget.optString("type", "video_strip"));
        captionType = PlayListCaptionType.valueOf(widget.optString("captionType", "NONE"));
        size = PlayListLayoutSize.valueOf(widget.optString("size", "SMALL"));
        imageCornerRadius = widget.optBoolean("imageCornerRadius");
        listLayout = ListStyle.valueOf(widget.optString("listLayout", "SQUARE"));
    }
}
