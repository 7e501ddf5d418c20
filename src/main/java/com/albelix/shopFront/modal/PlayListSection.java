/*
 * Turns a shop front's widget JSON into the flat list of blocks a list shows, and sizes their
 * cells. fromWidgets parses each widget, adds a header-only block when the widget has a header,
 * skips widgets without items, keeps other widgets whole and splits the two grid types into one
 * block per pair of items. Sizes come from dp values scaled by the display density.
 */
package com.albelix.shopFront.modal;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One block of a shop front list: a widget's header, or its items (a grid widget gives one block per row of two).
 */
public class PlayListSection {
    /**
     * True for the block fromWidgets adds for a widget's header; such a block has no rows.
     */
    public boolean isHeaderSection;
    public boolean isLastRowInGridSection;
    public PlayListStyle style;
    public PlayListLayoutAdapterType type;
    public PlayListHeader header;
    public ArrayList<PlayListRow> rows = new ArrayList<>();

    public PlayListSection(JSONObject widget) {
        style = new PlayListStyle(widget);
        type = style.type;
        JSONObject headerObject = widget.optJSONObject("header");
        if (headerObject != null) header = new PlayListHeader(headerObject);
        PlayListRow row = new PlayListRow();
        JSONArray items = widget.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            row.items.add(new PlayListItem(items.optJSONObject(i)));
        }
        rows.add(row);
    }

    /**
     * Copies style, type and header but not rows, so the copy starts with no rows.
     */
    private PlayListSection(PlayListSection widget) {
        style = widget.style;
        type = widget.type;
        header = widget.header;
    }

    /** The blocks the list shows for the widgets of a shop front. */
    public static ArrayList<PlayListSection> fromWidgets(JSONArray widgets) {
        ArrayList<PlayListSection> sections = new ArrayList<>();
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            PlayListSection widget = new PlayListSection(widgets.optJSONObject(i));
            if (widget.header != null) {
                PlayListSection header = new PlayListSection(widget);
                header.isHeaderSection = true;
                sections.add(header);
            }
            // The public constructor always adds exactly one row, so index 0 holds all of the
            // widget's items.
            ArrayList<PlayListItem> items = widget.rows.get(0).items;
            // A widget with no items still yields its header block, if it has one, but no item
            // block.
            if (items.isEmpty()) continue;
            if (widget.type != PlayListLayoutAdapterType.video_grid_large && widget.type != PlayListLayoutAdapterType.tag_strip_grid) {
                sections.add(widget);
                continue;
            }
            // Five items give the blocks [0,1], [2,3] and [4]; only the last has
            // isLastRowInGridSection set, since 4 + 2 >= 5.
            for (int j = 0; j < items.size(); j += 2) {
                PlayListSection gridRow = new PlayListSection(widget);
                PlayListRow row = new PlayListRow();
                row.items.addAll(items.subList(j, Math.min(j + 2, items.size())));
                gridRow.rows.add(row);
                gridRow.isLastRowInGridSection = j + 2 >= items.size();
                sections.add(gridRow);
            }
        }
        return sections;
    }

    private static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public int getSpacing(Context context) {
        return dpToPx(context, 8);
    }

    public int getMargin(Context context) {
        return dpToPx(context, 16);
    }

    /**
     * For example, video_grid_large on a 1080 px screen at density 3 gives 540 - 48 - 12 = 480 px.
     */
    public int getCellWidth(int screenWidth, Context context) {
        return (int) (screenWidth * type.getCellWidth()) - getMargin(context) - getSpacing(context) / 2;
    }

    public int getImageWidth(Context context, int cellWidth) {
        return cellWidth;
    }

    public int getImageHeight(Context context, int cellWidth) {
        // Round tag cells are square and all other types are 16:9, so a width of 480 gives a
        // height of 270.
        return type == PlayListLayoutAdapterType.tag_strip_list_round ? cellWidth : cellWidth * 9 / 16;
    }
}
