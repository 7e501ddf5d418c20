/*
 * Builds a tile's look in code. It is sized and placed with RelativeLayout params from the tile's
 * pixel box and filled with its background colour. An optional centre-cropped image and then a
 * centred title are layered on top, in that order.
 */
package com.albelix.home.tile;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelix.home.HomeTile;
import com.bumptech.glide.Glide;

/**
 * Draws a home tile at its place: its colour, image and title.
 */
public class TileView extends FrameLayout {

    public TileView(Context context, HomeTile tile, int viewWidth) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.min(tile.getWidth(), viewWidth), tile.getHeight());
        params.leftMargin = tile.x;
        params.topMargin = tile.y;
        setLayoutParams(params);
        setBackgroundColor(tile.getBgColor());
        // Null and empty image URLs both skip the ImageView, so no Glide load is started.
        if (tile.getImageUrl() != null && tile.getImageUrl().length() > 0) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Glide.with(context).load(tile.getImageUrl()).into(image);
        }
        TextView title = new TextView(context);
        title.setText(tile.getTitle());
        title.setTextColor(tile.getTextColor());
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        // Added last so the title draws over the image.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
