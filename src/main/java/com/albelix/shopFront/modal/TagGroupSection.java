/*
 * Parses a filter tag group from JSON, pushes the group's tag type and color mode onto each item,
 * and can copy itself. Missing keys give a null id, an empty title and a rowLimit of zero. copy()
 * builds new item objects through TagGroupListItem.copy.
 */
package com.albelix.shopFront.modal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.ArrayList;

/**
 * A group of filter tags.
 */
@Parcel(value = Parcel.Serialization.FIELD)
public class TagGroupSection {
    public String id;
    public String title;
    public ArrayList<TagGroupListItem> items = new ArrayList<>();
    public int rowLimit;
    /**
     * Not read from JSON; only copy() carries it over.
     */
    public boolean isOpen;
    public TagGroupStyle style = new TagGroupStyle();

    @Parcel(value = Parcel.Serialization.FIELD)
    public static class TagGroupStyle {
        public int ratio;
        public TagStyle type = TagStyle.PLAIN;
        public TagColorMode colorMode = TagColorMode.DEFAULT;
    }

    public TagGroupSection() {
    }

    public TagGroupSection(JSONObject object) {
        id = object.optString("id", null);
        title = object.optString("title", "");
        rowLimit = object.optInt("rowLimit");
        JSONObject styleObject = object.optJSONObject("style");
        // Without a style object the defaults stay in place: ratio 0, PLAIN and DEFAULT.
        if (styleObject != null) {
            style.ratio = styleObject.optInt("ratio");
            style.type = TagStyle.valueOf(styleObject.optString("type", "PLAIN"));
            style.colorMode = TagColorMode.valueOf(styleObject.optString("colorMode", "DEFAULT"));
        }
        JSONArray list = object.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            TagGroupListItem item = new TagGroupListItem(list.optJSONObject(i));
            // These are set after the item is parsed, so the group's style overrides any value the
            // item constructor set.
            item.tagStyle = style.type;
            item.colorMode = style.colorMode;
            items.add(item);
        }
    }

    public TagGroupSection copy() {
        TagGroupSection section = new TagGroupSection();
        section.id = id;
        section.title = title;
        section.rowLimit = rowLimit;
        section.isOpen = isOpen;
        // The style object is shared, so changing it on the copy also changes it on the original.
        section.style = style;
        for (TagGroupListItem item : items) section.items.add(item.copy());
        return section;
    }
}
