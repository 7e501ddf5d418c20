/*
 * Draws from a MultiDaySlotPickerAdapter on every draw pass, so notifyDatasetChanged only has to
 * invalidate. Horizontal scroll is kept in the inherited mCurrentOrigin.x, which is zero or
 * negative. Its size divided by the column width gives the first visible day. The inherited
 * mNumberOfVisibleDays, mSlotHeight, mColumnGap and text metrics set the layout. Row 0 of each
 * column holds the day title, and slot s sits in row s + 1.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.albelix.gsActivity.adapter.MultiDaySlotPickerAdapter;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

/**
 * Days side by side, mNumberOfVisibleDays at a time, each a column of slots; dragging sideways
 * shows more days and asks for the next page at the last one; a tap on a slot selects it. A cell
 * shows the slot's time with its price below.
 */
public class GSMulitDaySlotPickerView extends GSSlotPicker {

    public interface DidReachedEndOfPageListener {
        void didReachedEndOfPage();
    }

    public interface DidSelectSlotListener {
        void didSelectSlot(int sectionIndex, int slotIndex);
    }

    public boolean didLoadAllRecords = false;
    private MultiDaySlotPickerAdapter adapter;
    private DidReachedEndOfPageListener endOfPageListener;
    private DidSelectSlotListener selectSlotListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint();
    private final Paint availablePaint = new Paint();
    private float downX;
    private boolean dragged;

    public GSMulitDaySlotPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        textPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        fullPaint.setColor(Color.GRAY);
        availablePaint.setColor(App.instance().getResources().getColor(R.color.gs_slots_availability_available));
    }

    public void setSlotPickerAdapter(MultiDaySlotPickerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDidReachedEndOfPageListener(DidReachedEndOfPageListener listener) {
        endOfPageListener = listener;
    }

    public void setDidSelectSlotListener(DidSelectSlotListener listener) {
        selectSlotListener = listener;
    }

    public void notifyDatasetChanged() {
        invalidate();
    }

    /**
     * Splits the width evenly across the visible days; for example, 900 px and 3 days give 300 px
     * columns.
     */
    private float columnWidth() {
        return (float) getWidth() / mNumberOfVisibleDays;
    }

    /**
     * The origin is negative after scrolling. For example, x = -650 with 300 px columns gives
     * 2.17, which truncates to day 2, the partly shown leftmost column.
     */
    private int firstDay() {
        return (int) (-mCurrentOrigin.x / columnWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an adapter, or before layout when the width is 0 and columns would have no
        // width, only the base view draws.
        if (adapter == null || getWidth() == 0) return;
        float w = columnWidth();
        // Draws only the visible days, capped at the adapter's section count.
        for (int d = firstDay(); d < Math.min(adapter.getSectionCount(), firstDay() + mNumberOfVisibleDays); d++) {
            // Each column is shifted by the scroll origin and inset by mColumnGap on the left, so
            // neighbouring columns show a gap.
            float left = mCurrentOrigin.x + d * w + mColumnGap;
            float centre = left + (w - mColumnGap) / 2;
            canvas.drawText(adapter.getSectionTitle(d), centre, mSlotHeight / 2f, textPaint);
            for (int s = 0; s < adapter.getSlotCount(d); s++) {
                // Slot rows start one row down, below the title row.
                float top = (s + 1) * mSlotHeight;
                boolean available = adapter.getSlotInfo(d, s).getSlotStatus() == GSSlot.GsActivitySlotStatus.GS_ACTIVITY_SLOT_AVAILABLE;
                // The bottom is top + mSlotHeight - mColumnGap, which leaves a gap between rows as
                // well.
                canvas.drawRect(left, top, left + w - mColumnGap, top - mColumnGap + mSlotHeight, available ? availablePaint : fullPaint);
                // Centres the time and price block vertically in the cell. With a height of 100,
                // time text 20, spacer 4 and price text 16, the time baseline is top + 50 and the
                // price baseline is top + 70. The block then runs from top + 30 to top + 70, with
                // 30 free above and below.
                float timeBaseline = top + (mSlotHeight + mSlotTextHeight - mSpacerPrice - mPriceTextHeight) / 2;
                canvas.drawText(adapter.getSlotTitle(d, s), centre, timeBaseline, textPaint);
                canvas.drawText(adapter.getSlotPrice(d, s), centre, timeBaseline + mSpacerPrice + mPriceTextHeight, mPriceTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the view is laid out with an adapter, touches are not consumed and pass on.
        if (adapter == null || getWidth() == 0) return false;
        switch (event.getAction()) {
            // Claims the gesture on down, so the move and up events that follow come here.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Moves shorter than a quarter of a slot height, measured from the last reference
                // point, are ignored and do not count as a drag, so a slightly unsteady tap still
                // selects.
                if (Math.abs(dx) < mSlotHeight / 4f) return true;
                dragged = true;
                // The furthest scroll puts the last day at the right edge. For example, 10 days, 3
                // visible and 300 px columns give -2100. With no more days than columns it is 0.
                float min = -Math.max(0, adapter.getSectionCount() - mNumberOfVisibleDays) * columnWidth();
                // Clamps the origin to the range from min to 0.
                mCurrentOrigin.x = Math.max(min, Math.min(0, mCurrentOrigin.x + dx));
                // Resets the reference point, so each move applies only its own distance.
                downX = event.getX();
                // Fires on every move that ends at the limit until didLoadAllRecords is set, so
                // the listener can be called several times before a page arrives.
                if (mCurrentOrigin.x == min && !didLoadAllRecords && endOfPageListener != null) {
                    endOfPageListener.didReachedEndOfPage();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && selectSlotListener != null) {
                    // Maps the tap back to data positions. Tap x minus the negative origin,
                    // divided by the column width, gives the day: x 100 with origin -650 and width
                    // 300 gives 2. Tap y divided by the slot height, minus the title row, gives
                    // the slot.
                    int day = (int) ((event.getX() - mCurrentOrigin.x) / columnWidth());
                    int slot = (int) (event.getY() / mSlotHeight) - 1;
                    // The selection is reported only when the adapter returns a slot for those
                    // positions.
                    if (adapter.getSlotInfo(day, slot) != null) {
                        selectSlotListener.didSelectSlot(day, slot);
                    }
                }
                return true;
        }
        // Other actions, such as cancel, go to the base class.
        return super.onTouchEvent(event);
    }
}
