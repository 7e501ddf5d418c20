/*
 * Feeds a RecyclerView list of schedule entries that are grouped under sticky section headers.
 * setData swaps the whole backing list and rebinds every row. Each row's ViewHolder fills in the
 * title, time, type name, location, an availability badge and a booking-status badge from its
 * item. Headers are keyed by each item's section id, so neighbouring items with the same id share
 * one header, and that header shows the section title of the item at its position. The wait-list
 * flag passed to the constructor decides whether the waiting badge shows a count or generic text.
 */
package com.albelix.gsClass.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;
import com.albelix.tdcleisure.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list. setData replaces it by reference, and it may become null through setData.
     */
    private ArrayList<GSScheduleItem> rows = new ArrayList<>();
    public GSScheduleItem lastSelectedItem;
    /**
     * Passed into getAvailabilityText to choose between "<count> <waiting>" text and the generic
     * waiting text.
     */
    private Boolean ShowWaitListDetail = true;


    public ScheduleListAdapter(Context context, Boolean ShowWaitListDetail) {
        this.context = context;
        this.ShowWaitListDetail = ShowWaitListDetail;
    }

    /**
     * Returns null instead of throwing for a position outside the list or a null list, because the
     * catch covers both the index and the null-pointer case.
     */
    public GSScheduleItem getItem(int position) {

        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Replaces the list and redraws every row. A null argument is accepted and getItemCount then
     * reports 0.
     */
    public void setData(ArrayList<GSScheduleItem> data) {
        this.rows = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gs_schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));


    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getHeaderId(int position) {
        GSScheduleItem item = getItem(position);
        return item.getListSectionId();
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_view, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        GSScheduleItem item = getItem(position);
        TextView tv = ((TextView) holder.itemView);
        tv.setText(item.getSectionTitle());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Looks up the row's child views once per inflated layout, so bind only assigns values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private GSScheduleItem row;
        TextView title;
        TextView desc;
        TextView time;
        TextView timeMeridiem;
        TextView waitStatus;
        TextView loc;
        TextView bookingStatus;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.gs_schedule_list_item_title);
            desc = itemView.findViewById(R.id.gs_schedule_list_item_desc);
            time = itemView.findViewById(R.id.gs_schedule_list_item_time);
            timeMeridiem = itemView.findViewById(R.id.gs_schedule_list_item_time_meridiem);
            waitStatus = itemView.findViewById(R.id.gs_schedule_list_item_wait_status);
            loc = itemView.findViewById(R.id.gs_schedule_list_item_loc);
            bookingStatus = itemView.findViewById(R.id.gs_schedule_list_item_booking_status);
        }


        /**
         * Each text assignment sits in its own try, so a null item or getter result skips only
         * that field. Only desc is explicitly cleared in that case, and title, time and loc keep
         * whatever text the recycled view had.
         */
        public void bind(GSScheduleItem item) {

            row = item;
            try {
                title.setText(item.getTitle());
            } catch (NullPointerException e) {

            }


            try {
                time.setText(item.getTimeForList(this.time.getContext()));
            } catch (NullPointerException e) {

            }


            try {
                desc.setText(item.getType().getName());
            } catch (NullPointerException e) {
                desc.setText(null);

            }


            try {
                loc.setText(item.getResourceName());
            } catch (NullPointerException e) {

            }

            // The meridiem label appears only when the device uses 12-hour time. In 24-hour mode
            // it is GONE, so it takes no space.
            if (!DateFormat.is24HourFormat(timeMeridiem.getContext())) {
                timeMeridiem.setVisibility(View.VISIBLE);
                timeMeridiem.setText(item.getMeridiem());
            } else {
                timeMeridiem.setVisibility(View.GONE);
            }


            // The availability badge is shown only for sessions that are not booked. INVISIBLE
            // keeps its space, so the row layout does not shift between states.
            if (this.showAvailabilityInfo(item.getBookingStatus())) {
                waitStatus.setBackgroundResource(this.getAvailabilityBgDrawable(item));
                waitStatus.setText(this.getAvailabilityText(item, ShowWaitListDetail));
                waitStatus.setTextColor(this.getAvailabilityTextColor(item));
                waitStatus.setVisibility(View.VISIBLE);
            } else {
                waitStatus.setVisibility(View.INVISIBLE);
            }


            // Each of the three booked states gets its own text and background with white text.
            // Any other status hides the badge.
            if (item.getBookingStatus() == GSSessionStatusType.BOOKED_PAID) {

                bookingStatus.setText(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID);
                bookingStatus.setBackgroundResource(R.drawable.gs_list_status_booked_bg);
                bookingStatus.setTextColor(Color.WHITE);
                bookingStatus.setVisibility(View.VISIBLE);

            } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_UNPAID) {

                bookingStatus.setText(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID);
                bookingStatus.setBackgroundResource(R.drawable.gs_list_status_unpaid_bg);
                bookingStatus.setTextColor(Color.WHITE);
                bookingStatus.setVisibility(View.VISIBLE);


            } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_WAITLIST) {

                // When the position is not 0, the waiting-list text is followed by the position.
                // For example, position 3 gives "<waiting-list text> 3".
                if (item.getWaitListPos() == 0) {//Booked On Waiting List
                    bookingStatus.setText(context.getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST));
                } else {//Booked Waiting List
                    bookingStatus.setText(context.getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST) + " " + item.getWaitListPos());
                }
                bookingStatus.setBackgroundResource(R.drawable.gs_list_status_waitinglist_bg);
                bookingStatus.setTextColor(Color.WHITE);
                bookingStatus.setVisibility(View.VISIBLE);

            } else {
                bookingStatus.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns false only for the three booked states. Any other status, including null, shows
         * availability.
         */
        private boolean showAvailabilityInfo(GSSessionStatusType status) {

            if (status == GSSessionStatusType.BOOKED_PAID || status == GSSessionStatusType.BOOKED_UNPAID || status == GSSessionStatusType.BOOKED_WAITLIST) {
                return false;
            } else {
                return true;
            }

        }

        /**
         * Checks run in order. Free slots with no waiters give available. Any waiters, or no slots
         * with a count of 0, give waiting. No slots with a count of -1 give full. Anything else
         * gives available. For example, slots 0 with wait -1 gives full, and slots 2 with wait 3
         * gives waiting, because the first branch needs wait below 1.
         */
        private int getAvailabilityBgDrawable(GSScheduleItem item) {

            if (item.slotsAvailable > 0 && item.waitListCount < 1) {
                return R.drawable.gs_list_slots_availability_available_bg;
            } else if (item.waitListCount > 0 || (item.slotsAvailable < 1 && item.waitListCount == 0)) {
                return R.drawable.gs_list_slots_availability_waitinglist_bg;
            } else if (item.slotsAvailable < 1 && item.waitListCount == -1) {
                return R.drawable.gs_list_slots_availability_full_bg;
            } else {
                return R.drawable.gs_list_slots_availability_available_bg;
            }
        }


        /**
         * Uses the same conditions as getAvailabilityBgDrawable so colour and background always
         * agree. Colours are resolved through the application context.
         */
        private int getAvailabilityTextColor(GSScheduleItem item) {
            if (item.slotsAvailable > 0 && item.waitListCount < 1) {
                return ContextCompat.getColor(App.instance(), R.color.gs_slots_availability_available);
            } else if (item.waitListCount > 0 || (item.slotsAvailable < 1 && item.waitListCount == 0)) {
                return ContextCompat.getColor(App.instance(), R.color.mf_booking_status_bg_booked_waiting);
            } else if (item.slotsAvailable < 1 && item.waitListCount == -1) {
                return ContextCompat.getColor(App.instance(), R.color.gs_slots_availability_full);
            } else {
                return ContextCompat.getColor(App.instance(), R.color.gs_slots_availability_available);
            }
        }

        /**
         * The waiting case is checked first, then full, then spaces, using the singular word only
         * for exactly one slot. For example, slots 5 with wait 0 gives "5 <spaces>", and slots 1
         * with wait -1 gives "1 <space>". Slots 0 with wait 0 gives "0 <waiting>" when details are
         * shown.
         */
        private String getAvailabilityText(GSScheduleItem item, Boolean ShowWaitListDetail) {
            if (item.waitListCount > 0 || (item.slotsAvailable < 1 && item.waitListCount == 0)) {

                if (ShowWaitListDetail) {
                    return item.waitListCount + " " + context.getResources().getString(R.string.GS_LIST_AVAILBADGE_WAITING);
                } else {
                    return context.getResources().getString(R.string.legend_availability_waiting_without_wait_detail_status_in_list);
                }
            } else if (item.slotsAvailable < 1 && item.waitListCount == -1) {
                return context.getResources().getString(R.string.GS_LIST_AVAILBADGE_FULL);
            } else if (item.slotsAvailable > 1 && item.waitListCount < 1) {
                return item.slotsAvailable + " " + context.getResources().getString(R.string.GS_LIST_AVAILBADGE_SPACES);
            } else if (item.slotsAvailable == 1 && item.waitListCount < 1) {
                return item.slotsAvailable + " " + context.getResources().getString(R.string.GS_LIST_AVAILBADGE_SPACE);
            } else {
                return item.slotsAvailable + " " + context.getResources().getString(R.string.GS_LIST_AVAILBADGE_SPACES);
            }
        }

    }
}
