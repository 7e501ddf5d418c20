/*
 * Fills the day strip of the Legend timetable from prepared day sections and month markers. The
 * base strip asks for each cell's text, its month title and where that month starts. Taps are
 * forwarded to LegendActivityScheduleList.onClickCell with the cell position.
 */
package com.albelix.legend.adapter;

import com.albelix.legend.LegendActivityScheduleList;
import com.albelix.legend.modal.LegendHeaderMonth;
import com.albelix.legend.modal.LegendScheduleSection;
import com.albelix.views.DayStripAdapter;

import java.util.ArrayList;

/**
 * The day strip of the Legend timetable: one cell a day under sticky month names; a tap selects the day.
 */
public class LegendMonthRecycleViewAdapter extends DayStripAdapter {

    private final ArrayList<LegendScheduleSection> sections;
    private final ArrayList<LegendHeaderMonth> months;
    private final LegendActivityScheduleList activity;

    public LegendMonthRecycleViewAdapter(ArrayList<LegendScheduleSection> sections, ArrayList<LegendHeaderMonth> months,
            int selected, LegendActivityScheduleList activity) {
        super(selected);
        this.sections = sections;
        this.months = months;
        this.activity = activity;
    }

    @Override
    protected String dayText(int position) {
        LegendScheduleSection section = sections.get(position);
        // Each cell shows the section's day on one line and its date below it.
        return section.day + "\n" + section.date;
    }

    @Override
    protected String monthTitle(int position) {
        return sections.get(position).month;
    }

    @Override
    protected int monthStart(int position) {
        // Keeps the index of the last month, in list order, that starts at or before the position.
        // Example: months at 0, 31 and 61 with position 40 give 31. If no month starts at or
        // before the position, the result is 0.
        int start = 0;
        for (LegendHeaderMonth month : months) {
            if (month.index <= position) start = month.index;
        }
        return start;
    }

    @Override
    protected void onClickCell(int position) {
        activity.onClickCell(position);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
