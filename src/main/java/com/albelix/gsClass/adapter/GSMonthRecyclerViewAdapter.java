/*
 * Feeds the day strip from two lists: each position is one GSScheduleSection, whose day and date
 * make the cell text and whose month names the sticky header, while the months list gives the
 * index where each month begins. Taps are passed straight to the schedule screen, which decides
 * what selecting a day means.
 */
package com.albelix.gsClass.adapter;

import com.albelix.gsClass.GSActivityScheduleList;
import com.albelix.gsClass.modal.GSHeaderMonth;
import com.albelix.gsClass.modal.GSScheduleSection;
import com.albelix.views.DayStripAdapter;

import java.util.ArrayList;

/**
 * The day strip of the GS timetable: one cell a day under sticky month names; a tap selects the day.
 */
public class GSMonthRecyclerViewAdapter extends DayStripAdapter {

    private final ArrayList<GSScheduleSection> sections;
    private final ArrayList<GSHeaderMonth> months;
    private final GSActivityScheduleList activity;

    public GSMonthRecyclerViewAdapter(ArrayList<GSScheduleSection> sections, ArrayList<GSHeaderMonth> months,
            int selected, GSActivityScheduleList activity) {
        super(selected);
        this.sections = sections;
        this.months = months;
        this.activity = activity;
    }

    @Override
    protected String dayText(int position) {
        GSScheduleSection section = sections.get(position);
        return section.day + "\n" + section.date;
    }

    @Override
    protected String monthTitle(int position) {
        return sections.get(position).month;
    }

    @Override
    protected int monthStart(int position) {
        // Keeps the last month start, in list order, that is at or before position; with months in
        // ascending index order that is the nearest one. E.g. starts 0 and 31: position 40 gives
        // 31, position 5 gives 0. An empty list gives 0.
        int start = 0;
        for (GSHeaderMonth month : months) {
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
