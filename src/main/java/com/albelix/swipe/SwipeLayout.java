/*
 * Drags are detected in onInterceptTouchEvent once horizontal movement passes the touch slop,
 * which takes the gesture from the children and from the parent. onTouchEvent then moves the
 * surface, clamped between 0 and minus the action width. On release it snaps open past the halfway
 * point, or closed otherwise. open and close set the translation directly with no animation, and
 * only open notifies the listener.
 */
package com.albelix.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row that slides its surface (last child) to the left to show the actions under it (first child).
 */
public class SwipeLayout extends FrameLayout {

    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private float downX;
    private boolean dragging;
    private boolean open;
    private OnOpenListener onOpenListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int actionsWidth() {
        return getChildAt(0).getWidth();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
        surface().setTranslationX(-actionsWidth());
        if (onOpenListener != null) onOpenListener.onOpen(this);
    }

    public void close() {
        open = false;
        surface().setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returns true only after the slop is passed, so taps still reach the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag is measured from where the surface rested: with 200 px actions, an open row
        // moved 50 px to the right gives -150.
        float start = open ? -actionsWidth() : 0;
        float offset = Math.max(-actionsWidth(), Math.min(0, start + event.getX() - downX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface().setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With 200 px actions, a release below -100 opens the row, and anything else,
                // including exactly -100, closes it.
                if (offset < -actionsWidth() / 2f) open();
                else close();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
