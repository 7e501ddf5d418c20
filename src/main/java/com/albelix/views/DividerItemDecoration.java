/*
 * Draws a one-pixel light grey line along the bottom of every visible row, over the row's content,
 * spanning the list's width inside its horizontal padding.
 */
package com.albelix.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under each row of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public DividerItemDecoration() {
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The top is bottom - 1, so the line covers the row's last pixel row instead of
            // sitting below it.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom() - 1, parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
        }
    }
}
