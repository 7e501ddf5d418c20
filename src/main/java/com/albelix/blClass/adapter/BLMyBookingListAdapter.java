/*
 * Feeds a RecyclerView with BL schedule items and groups them under sticky headers by each item's
 * section id. setData swaps the whole list and redraws. onBindViewHolder fills one row from the
 * item's own formatting helpers. The header methods take the section title from the item at the
 * header's position. Availability and status labels disappear when the item has no text for them.
 */
package com.albelix.blClass.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.tdcleisure.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * Rows of BL sessions under sticky day headers: title, time, club and staff, availability and the member's status.
 */
public class BLMyBookingListAdapter extends RecyclerView.Adapter<BLMyBookingListAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Starts empty so that counting and binding work before setData is called.
     */
    private ArrayList<BLScheduleItem> list = new ArrayList<>();

    public BLMyBookingListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list itself and redraws every row; positions from then on refer to that
     * list.
     */
    public void setData(ArrayList<BLScheduleItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public BLScheduleItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.bl_schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BLScheduleItem item = getItem(position);
        holder.title.setText(item.getTitle());
        // The row shows the list time with the meridiem after a space: a list time of "7:30" and a
        // meridiem of "PM" give "7:30 PM".
        holder.time.setText(item.getTimeForBookingsList(activity) + " " + item.getMeridiem());
        String place = item.getSite().getName();
        // The resource name is appended only when present. A site "Central" with resource "Studio
        // 1" reads "Central - Studio 1", and without a resource just "Central".
        if (item.getResourceName() != null) place = place + " - " + item.getResourceName();
        holder.place.setText(place);
        show(holder.availability, item.getAvailabilityString());
        holder.availability.setBackgroundResource(item.getAvailabilityBorderDrawable());
        holder.availability.setTextColor(item.getAvailabilityTextColor());
        show(holder.status, item.getBookingStatusDisplayShortName());
        holder.status.setBackgroundResource(item.getBookingStatusBgResource());
    }

    /**
     * Sets the text and collapses the view with GONE when the text is null, so it takes no space
     * in the row.
     */
    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Neighbouring rows with the same section id share one header, so the data needs to be grouped
     * by section to get one header per section.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getListSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // This is an empty anonymous subclass because RecyclerView.ViewHolder is abstract; the
        // inflated section view is itself the TextView that gets bound.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.section_view, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(getItem(position).getSectionTitle());
    }

    /**
     * Finds the five row views once when the row is created, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, time, place, availability, status;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.bl_list_item_title);
            time = view.findViewById(R.id.bl_list_item_time);
            place = view.findViewById(R.id.bl_list_item_place);
            availability = view.findViewById(R.id.bl_list_item_availability);
            status = view.findViewById(R.id.bl_list_item_status);
        }
    }
}
