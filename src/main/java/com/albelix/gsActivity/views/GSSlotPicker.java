/*
 * Works out the minimum width and text heights a time-slot cell needs, based on the device's 12-
 * or 24-hour clock setting. The constructor first calls getHourFormat, which lazily picks the
 * pattern and sets is24HourFormat. It then formats the current time and measures it with temporary
 * paints. It also prepares the price paint and its sample height, the touch highlight paint, and
 * fixed spacings read from dimension resources.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.albelix.gsActivity.utils.GSSingleton;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GSSlotPicker extends View {

    /**
     * Cached pattern, null until getHourFormat first runs; is24HourFormat is only meaningful after
     * that call.
     */
    private String hourFormat;
    private boolean is24HourFormat = false;

    /**
     * Sum of the AM/PM width (12-hour only), the gap, the time text width and both paddings; e.g.
     * AM/PM 20, gap 0, time 40, padding 3 gives 20+0+40+6 = 66.
     */
    protected float slotMinWidth = 0f;
    protected float mSpaceBetweenHourAndAMPM = 0f;
    protected float mSlotLeftAndRightPadding = 0f;
    protected float mAmPmTextWidth;
    protected float mTimeTextWidth;
    protected float mSlotTextHeight;

    protected int mNumberOfVisibleDays = 4;
    protected float mColumnGap;
    protected PointF mCurrentOrigin = new PointF(0f, 0f);
    protected Paint mPriceTextPaint;
    protected float mPriceTextHeight;
    protected Paint mCellOnClickBG;
    protected float mSpacerPrice;

    public int mSlotHeight = 0;
    public int slotPadding = 0;

    public GSSlotPicker(Context context) {
        this(context, null, 0);
    }

    public GSSlotPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSSlotPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Rect bounds = new Rect();
        // getHourFormat must run here, before is24HourFormat is read below, because it is the only
        // place that sets the flag; the current time only serves as sample text to measure.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getHourFormat());
        String dateString = dateFormat.format(new Date());
        // make sure that the AMPM field has enough space to draw on the screen
        if (!is24HourFormat) {
            // The 12-hour pattern puts a dash before the marker, so e.g. "09:30-PM" splits into
            // "09:30" for the hour text and "PM", which is measured separately at the AM/PM text
            // size.
            String[] dateParts = dateString.split("-");
            dateString = dateParts[0];
            Paint tempTextPaint = new Paint();
            tempTextPaint.setTextAlign(Paint.Align.CENTER);
            tempTextPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_text_am_pm_size));
            tempTextPaint.getTextBounds(dateParts[1], 0, dateParts[1].length(), bounds);
            float amPmTextWidth = bounds.width();
            mAmPmTextWidth = amPmTextWidth;
            mSpaceBetweenHourAndAMPM = 0;
            slotMinWidth = slotMinWidth + amPmTextWidth + mSpaceBetweenHourAndAMPM;
        }
        // make sure that the hour field has enough space to draw on the screen
        Paint tempTextPaint = new Paint();
        tempTextPaint.setTextAlign(Paint.Align.LEFT);
        tempTextPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_text_size));
        // bounds is reused and overwritten here; in 24-hour mode the whole formatted string is
        // measured.
        tempTextPaint.getTextBounds(dateString, 0, dateString.length(), bounds);
        mSlotTextHeight = bounds.height();
        mTimeTextWidth = bounds.width();
        mSlotLeftAndRightPadding = App.instance().getResources().getDimension(R.dimen.two_dp);
        slotMinWidth = slotMinWidth + mTimeTextWidth + 2 * mSlotLeftAndRightPadding;

        mColumnGap = App.instance().getResources().getDimension(R.dimen.one_dp);

        // initialize the price text paint
        mPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPriceTextPaint.setColor(Color.WHITE);
        mPriceTextPaint.setTextAlign(Paint.Align.CENTER);
        mPriceTextPaint.setTextSize(App.instance().getResources().getDimension(R.dimen.slot_picker_price_text_size));
        mPriceTextPaint.setTypeface(GSSingleton.getInstance().getRobotoLight());
        // A fixed sample price is measured so mPriceTextHeight is known before any real price is
        // drawn.
        mPriceTextPaint.getTextBounds("\u00a310.00", 0, "\u00a310.00".length(), bounds);
        mPriceTextHeight = bounds.height();


        // initialize the paint of the on touch effect
        mCellOnClickBG = new Paint();
        mCellOnClickBG.setColor(App.instance().getResources().getColor(R.color.slot_picker_slot_bg_selected));

        // get the space between the time text and price text
        mSpacerPrice = App.instance().getResources().getDimension(R.dimen.slot_space_between_time_and_price);
    }

    /**
     * Reads the system 12/24-hour setting once through the application context; later calls return
     * the cached pattern even if the setting changes.
     */
    public String getHourFormat() {
        if(hourFormat == null){
            if (!DateFormat.is24HourFormat(App.instance())) {
                hourFormat = "hh:mm-a";
            } else {
                hourFormat = "HH:mm";
                is24HourFormat = true;
            }
        }
        return hourFormat;
    }

}
