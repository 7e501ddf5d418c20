/*
 * Shows one day's slots of an activity in a RecyclerView. Each row gives the slot's start and end
 * time with a status line. A slot can be booked, have free places, or be full. Only free, unbooked
 * rows are enabled, and a tap hands the schedule item and slot to the hosting
 * LegendSlotPickerActivity's bookSlot.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.legend.LegendSlotPickerActivity;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.module.LegendModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;

import java.util.ArrayList;

/**
 * The slots of one day: time, free places or booked; a tap on a free slot books it.
 */
public class ActivitySlotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LegendScheduleItem scheduleItem;
    private ArrayList<ActivitySlot> slots = new ArrayList<>();

    public ActivitySlotListAdapter(Context context, LegendScheduleItem scheduleItem, LegendModule module) {
        this.context = context;
        this.scheduleItem = scheduleItem;
    }

    public void setData(ArrayList<ActivitySlot> slots) {
        // The list is copied, so later changes to the caller's list don't reach the rows.
        this.slots = new ArrayList<>(slots);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(32, 24, 32, 24);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivitySlot slot = slots.get(position);
        // Example: not booked with 4 places shows the spaces string with 4; not booked with 0
        // places shows "full"; booked wins over any count.
        String status = slot.isBooked() ? context.getString(R.string.legend_status_booked)
                : slot.getSpacesAvailable() > 0 ? context.getString(R.string.legend_spaces_available, slot.getSpacesAvailable())
                : context.getString(R.string.legend_status_full);
        ((TextView) holder.itemView).setText(DateUtils.getLocalTimeString(slot.getStartTime()) + " – "
                + DateUtils.getLocalTimeString(slot.getEndTime()) + "\n" + status);
        // A disabled view doesn't run its click listener, so booked and full slots can't start a
        // booking.
        holder.itemView.setEnabled(!slot.isBooked() && slot.getSpacesAvailable() > 0);
        // The context must be a LegendSlotPickerActivity; any other context makes this cast throw
        // on tap.
        holder.itemView.setOnClickListener(v -> ((LegendSlotPickerActivity) context).bookSlot(scheduleItem, slot));
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }
}
