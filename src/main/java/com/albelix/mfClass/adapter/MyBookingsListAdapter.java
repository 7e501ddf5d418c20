/*
 * Lists the user's bookings in a RecyclerView, one row per schedule item, and opens the session
 * detail screen on tap. setData replaces the list and redraws it. onBindViewHolder hands each item
 * to its holder's bindItem, which fills the title, date, site, time range and a status badge. Each
 * field catches NullPointerException on its own, so a missing value leaves only that view as it
 * was. Attendance takes precedence over booking status when choosing the badge.
 */
package com.albelix.mfClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.mfClass.MFActivityScheduleDetail;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

import org.parceler.Parcels;

public class MyBookingsListAdapter extends RecyclerView.Adapter<MyBookingsListAdapter.ViewHolder> {

    /**
     * setData stores the caller's list itself, not a copy.
     */
    private ArrayList<MFScheduleItem> rows = new ArrayList<>();
    private Context context;

    public MyBookingsListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Returns null instead of throwing when rows is null or the position is out of range.
     */
    public MFScheduleItem getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Redraws the whole list. Passing null makes getItemCount report 0.
     */
    public void setData(ArrayList<MFScheduleItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public MyBookingsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mf_my_bookings_list_item, parent, false);
        return new MyBookingsListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyBookingsListAdapter.ViewHolder holder, int position) {
        holder.bindItem(getItem(position));
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException npe) {

        }
        // Reached only when rows is null.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // item.
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, location, date, toTime, fromTime, bookingStatus, waitStatus;
        private MFScheduleItem row;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_view);
            location = itemView.findViewById(R.id.location);
            date = itemView.findViewById(R.id.date_view);
            fromTime = itemView.findViewById(R.id.from_time);
            waitStatus = itemView.findViewById(R.id.legend_schedule_list_item_wait_status);
            bookingStatus = itemView.findViewById(R.id.status);
            itemView.setOnClickListener(this);
        }

        public void bindItem(MFScheduleItem item) {

            // row is kept so that onClick opens the item this holder last showed.
            row = item;

            try {
                title.setText(row.getTitle());
            } catch (NullPointerException npe) {
            }

            try {
                date.setText(row.getDateToDisplay());
            } catch (NullPointerException ignore) {
            }

            try {
                location.setText(row.getSite().getName());
            } catch (NullPointerException ignore) {

            }

            try {
                // Builds one range from both list times, e.g. "09:00" and "10:00" become "09:00 -
                // 10:00".
                String times = row.getTimeForList(fromTime.getContext()) + " - " + row.getTimeToForList(fromTime.getContext());
                fromTime.setText(times);
            } catch (NullPointerException npe) {
            }

            try {
                toTime.setText(row.getToTimeToDisplay());
            } catch (NullPointerException npe) {
            }

            // An attended reservation always gets the green attended badge, whatever its booking
            // status.
            if (row.reservation != null && row.reservation.attended) {

                bookingStatus.setVisibility(View.VISIBLE);
                bookingStatus.setBackgroundResource(R.drawable.border_line_green);
                bookingStatus.setTextColor(App.instance().getResources().getColor(R.color.android_green_dark));
                bookingStatus.setText(App.instance().getResources().getString(R.string.mf_event_attended));
            } else if (row.getBookingStatusDisplayShortName() != null) {
                String text = row.getBookingStatusDisplayShortName();
                bookingStatus.setText(text);

                // mutate so the per-row colour does not leak into the shared drawable state
                GradientDrawable myDrawable = (GradientDrawable) ContextCompat.getDrawable(App.instance(), R.drawable.gs_list_slots_blue_bg).mutate();
                // Each row recolours its own mutated copy of the blue background with the item's
                // booking status colour.
                myDrawable.setColor(row.getBookingStatusBgColor());
                bookingStatus.setTextColor(App.instance().getResources().getColor(R.color.white));
                bookingStatus.setBackground(myDrawable);

                bookingStatus.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned.
                bookingStatus.setVisibility(View.INVISIBLE);
            }

        }


        @Override
        public void onClick(View v) {
            // Sends only the item under its parcel key. It starts through the view's context with
            // no result requested, so any Context works here.
            Intent intent = new Intent(v.getContext(), MFActivityScheduleDetail.class);
            intent.putExtra(MFScheduleItem.PARCEL_KEY, Parcels.wrap(MFScheduleItem.class, row));
            v.getContext().startActivity(intent);

        }
    }

}
