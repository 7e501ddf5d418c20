/*
 * Binds one day cell per MFBookingSection into the schedule strip and supplies sticky month
 * headers through StickyRecyclerHeadersAdapter. The chosen day is held in selected_row_index. A
 * tap updates it, redraws every cell and reports the new index to the activity through
 * onClickCell. A position's header id and title both come from the months list: it belongs to the
 * last month in list order whose index is at or below it. The sections and months lists are the
 * caller's own references, not copies.
 */
package com.albelix.mfClass.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.mfClass.MFActivityScheduleList;
import com.albelix.mfClass.model.MFBookingSection;
import com.albelix.mfClass.model.MFHeaderMonth;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFStyle;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * The schedule's day strip (day name and date) with month titles; a tap selects the day.
 */
public class MFMonthRecyclerViewAdapter extends RecyclerView.Adapter<MFMonthRecyclerViewAdapter.DayHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private final ArrayList<MFBookingSection> sections;
    private final ArrayList<MFHeaderMonth> months;
    private final MFActivityScheduleList activity;
    private int selected_row_index;

    public MFMonthRecyclerViewAdapter(ArrayList<MFBookingSection> sections, ArrayList<MFHeaderMonth> months,
                                      int selectedIndex, MFActivityScheduleList activity) {
        this.sections = sections;
        this.months = months;
        this.selected_row_index = selectedIndex;
        this.activity = activity;
    }

    /**
     * Only stores the index. The cells keep their old colours until the caller notifies the
     * adapter.
     */
    public void setSelected_row_index(int index) {
        selected_row_index = index;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_month_day_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        MFBookingSection section = sections.get(position);
        holder.day.setText(section.day);
        holder.date.setText(section.date);
        // A selected cell swaps the two theme colours: a contrast-colour background with
        // theme-colour text, while every other cell gets the reverse.
        boolean selected = position == selected_row_index;
        int color = selected ? MFStyle.getInstance().getThemeColor() : MFStyle.getInstance().getThemeContrastColor();
        holder.itemView.setBackgroundColor(selected ? MFStyle.getInstance().getThemeContrastColor() : MFStyle.getInstance().getThemeColor());
        holder.day.setTextColor(color);
        holder.date.setTextColor(color);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind time, so it stays correct
            // after items move. notifyDataSetChanged redraws all cells so the old selection loses
            // its highlight.
            selected_row_index = holder.getAdapterPosition();
            notifyDataSetChanged();
            activity.onClickCell(selected_row_index);
        });
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the index of the last matching month in list order, or 0 when none
        // matches. For example, with months at indices 0 and 12, position 15 gives 12 and position
        // 5 gives 0.
        long id = 0;
        for (MFHeaderMonth month : months) {
            if (month.index <= position) id = month.index;
        }
        return id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract. The layout's root is
        // cast to TextView when the header is bound.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same scan as getHeaderId, so each header's title matches its id. The title
        // stays empty when no month starts at or before the position.
        String title = "";
        for (MFHeaderMonth month : months) {
            if (month.index <= position) title = month.title;
        }
        ((TextView) holder.itemView).setText(title);
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView day, date;

        DayHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.mf_day_name);
            date = itemView.findViewById(R.id.mf_day_date);
        }
    }
}
