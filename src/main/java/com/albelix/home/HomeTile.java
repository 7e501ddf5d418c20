/*
 * Parses one home-screen tile from JSON into its id, position, size, colours, image, optional
 * linked module and optional dynamic content. Colours are decoded here, so a bad colour string
 * fails the whole tile with an IOException and not later while drawing. type, x, y, visible and
 * dynamicContent stay mutable; the other fields are fixed after construction.
 */
package com.albelix.home;

import android.graphics.Color;

import com.albelix.module.Module;

import org.json.JSONObject;

import java.io.IOException;

/**
 * A tile of the home screen: its place and size in pixels, its look and the module it opens.
 */
public class HomeTile {

    private final long id;
    public int type;
    public int x;
    public int y;
    private final int width;
    private final int height;
    public boolean visible;
    private final boolean selectable;
    private final String title;
    private final int bgColor;
    private final int textColor;
    private final String imageUrl;
    private final Module linkedModule;
    public DynamicContentConfig dynamicContent;

    public HomeTile(JSONObject json) throws IOException {
        // has() is checked because optLong alone would quietly give 0 for a missing id.
        if (!json.has("id")) throw new IOException("Tile without id");
        id = json.optLong("id");
        type = json.optInt("type", 1);
        x = json.optInt("x");
        y = json.optInt("y");
        width = json.optInt("width");
        height = json.optInt("height");
        visible = json.optBoolean("visible", true);
        selectable = json.optBoolean("selectable", true);
        title = json.optString("title");
        try {
            // Defaults are a fully transparent background and white text, so a tile without
            // bgColor shows only its image or whatever lies beneath.
            bgColor = Color.parseColor(json.optString("bgColor", "#00000000"));
            textColor = Color.parseColor(json.optString("textColor", "#FFFFFF"));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid tile colour", e);
        }
        imageUrl = json.optString("imageUrl", null);
        JSONObject module = json.optJSONObject("module");
        linkedModule = module != null ? Module.getModule(module) : null;
        JSONObject dynamic = json.optJSONObject("dynamicContent");
        dynamicContent = dynamic != null ? new DynamicContentConfig(dynamic) : null;
    }

    public long getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelectable() {
        // A tile counts as tappable only when it is marked selectable and also links a module; if
        // either is missing, it stays inert.
        return selectable && linkedModule != null;
    }

    public String getTitle() {
        return title;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Module getLinkedModule() {
        return linkedModule;
    }
}
