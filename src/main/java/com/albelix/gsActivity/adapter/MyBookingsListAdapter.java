/*
 * Shows one of the two lists in BookingsData, chosen by groupBy. setData replaces both lists and
 * refreshes the view, and every count, item and row lookup reads through items(). Rows in the
 * upcoming group show a cancel button that reports the row's item to the OnCancelListener given at
 * construction.
 */
package com.albelix.gsActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's activity bookings, upcoming or past; an upcoming one can be cancelled.
 */
public class MyBookingsListAdapter extends BaseAdapter {

    /**
     * Plain int constants, passed to setData as groupBy.
     */
    public static class BookingListGrouping {
        public static final int UPCOMING = 0;
        public static final int HISTORY = 1;
    }

    public static class BookingsData {
        /**
         * Both lists start empty, so before setData the adapter reports zero rows.
         */
        public List<GSScheduleItem> upcoming = new ArrayList<>();
        public List<GSScheduleItem> history = new ArrayList<>();
    }

    public interface OnCancelListener {
        void onCancel(GSScheduleItem item);
    }

    private final Context context;
    private final OnCancelListener cancelListener;
    private BookingsData data = new BookingsData();
    private int groupBy = BookingListGrouping.UPCOMING;

    public MyBookingsListAdapter(Context context, OnCancelListener cancelListener) {
        this.context = context;
        this.cancelListener = cancelListener;
    }

    public void setData(BookingsData data, int groupBy) {
        this.data = data;
        this.groupBy = groupBy;
        notifyDataSetChanged();
    }

    private List<GSScheduleItem> items() {
        // Any groupBy value other than HISTORY shows the upcoming list.
        return groupBy == BookingListGrouping.HISTORY ? data.history : data.upcoming;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public GSScheduleItem getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The booking reference doubles as the row id.
        return getItem(position).getBookingRef();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; only its texts, button visibility and listener are
        // set again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gs_activity_booking_item, parent, false);
        }
        final GSScheduleItem item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle() + ", " + item.getResourceName());
        ((TextView) view.findViewById(R.id.time)).setText(item.getDateAndTimeToDisplay());
        View cancel = view.findViewById(R.id.cancel_button);
        // In the past group the cancel button is GONE, so it takes no space.
        cancel.setVisibility(groupBy == BookingListGrouping.UPCOMING ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled row may now show a different booking.
        cancel.setOnClickListener(v -> cancelListener.onCancel(item));
        return view;
    }
}
