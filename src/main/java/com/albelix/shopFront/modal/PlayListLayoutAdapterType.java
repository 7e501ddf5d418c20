package com.albelix.shopFront.modal;

/**
 * Widget types of a shop front; the value is the part of the screen width one cell takes.
 */
public enum PlayListLayoutAdapterType {
    video_grid_large(0.5f),
    tag_strip_grid(0.5f),
    video_banner_large(1f),
    video_slider_preview(1f),
    video_slider_auto(1f),
    video_slider_manual(1f),
    video_strip(0.6f),
    tag_strip_list_text(0.3f),
    tag_strip_list_round(0.25f),
    livestream_strip_blur(0.8f);

    private final float cellWidth;

    PlayListLayoutAdapterType(float cellWidth) {
        this.cellWidth = cellWidth;
    }

    public float getCellWidth() {
        return cellWidth;
    }
}
