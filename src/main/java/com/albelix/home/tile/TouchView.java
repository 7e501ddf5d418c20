/*
 * A blank view that is clickable and focusable, with the same pixel box as its tile, meant for a
 * RelativeLayout where it lies over the tile.
 */
package com.albelix.home.tile;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.albelix.home.HomeTile;

/**
 * The clickable area laid over a home tile.
 */
public class TouchView extends View {

    public TouchView(Context context, HomeTile tile) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tile.getWidth(), tile.getHeight());
        params.leftMargin = tile.x;
        params.topMargin = tile.y;
        setLayoutParams(params);
        setClickable(true);
        setFocusable(true);
    }
}
