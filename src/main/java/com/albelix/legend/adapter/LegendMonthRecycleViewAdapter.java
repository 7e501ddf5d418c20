package com.albelix.legend.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.legend.LegendActivityScheduleList;
import com.albelix.legend.modal.LegendHeaderMonth;
import com.albelix.legend.modal.LegendScheduleSection;
import com.albelix.utils.MFStyle;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * The day strip of the Legend timetable: one cell a day under sticky month names; a tap selects the day.
 */
public class LegendMonthRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private final ArrayList<LegendScheduleSection> sections;
    private final ArrayList<LegendHeaderMonth> months;
    private final LegendActivityScheduleList activity;
    private int selectedRowIndex;

    public LegendMonthRecycleViewAdapter(ArrayList<LegendScheduleSection> sections, ArrayList<LegendHeaderMonth> months,
                                      int selected, LegendActivityScheduleList activity) {
        this.sections = sections;
        this.months = months;
        this.selectedRowIndex = selected;
        this.activity = activity;
    }

    public void setSelected_row_index(int index) {
        selectedRowIndex = index;
        notifyDataSetChanged();
    }

    private static TextView cell(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 8, 24, 8);
        return view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(cell(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LegendScheduleSection section = sections.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(section.day + "\n" + section.date);
        boolean selected = position == selectedRowIndex;
        view.setTextColor(selected ? MFStyle.getInstance().getThemeColor() : MFStyle.getInstance().getThemeContrastColor());
        view.setBackgroundColor(selected ? MFStyle.getInstance().getThemeContrastColor() : MFStyle.getInstance().getThemeColor());
        view.setOnClickListener(v -> activity.onClickCell(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public long getHeaderId(int position) {
        long id = 0;
        for (LegendHeaderMonth month : months) {
            if (month.index <= position) id = month.index;
        }
        return id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(cell(parent)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        String title = sections.get(position).month;
        ((TextView) holder.itemView).setText(title);
        ((TextView) holder.itemView).setTextColor(MFStyle.getInstance().getThemeContrastColor());
    }
}
