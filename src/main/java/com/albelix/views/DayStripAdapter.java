package com.albelix.views;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.utils.MFStyle;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * A timetable's day strip: one cell a day under sticky month names; a tap selects the day.
 */
public abstract class DayStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private int selectedRowIndex;

    protected DayStripAdapter(int selected) {
        this.selectedRowIndex = selected;
    }

    /** The cell's text (day name and date) of the day at a position. */
    protected abstract String dayText(int position);

    /** The month name of the day at a position. */
    protected abstract String monthTitle(int position);

    /** The position where the month of the day at a position starts. */
    protected abstract int monthStart(int position);

    protected abstract void onClickCell(int position);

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
        TextView view = (TextView) holder.itemView;
        view.setText(dayText(position));
        boolean selected = position == selectedRowIndex;
        view.setTextColor(selected ? MFStyle.getInstance().getThemeColor() : MFStyle.getInstance().getThemeContrastColor());
        view.setBackgroundColor(selected ? MFStyle.getInstance().getThemeContrastColor() : MFStyle.getInstance().getThemeColor());
        view.setOnClickListener(v -> onClickCell(holder.getAdapterPosition()));
    }

    @Override
    public long getHeaderId(int position) {
        return monthStart(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(cell(parent)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(monthTitle(position));
        ((TextView) holder.itemView).setTextColor(MFStyle.getInstance().getThemeContrastColor());
    }
}
