package com.albelix.legend.modal;

import java.util.ArrayList;
import java.util.Date;

/**
 * One day of the Legend timetable's day strip.
 */
public class LegendScheduleSection {
    public String day;
    public String date;
    public String month;
    public String title;
    public Date actualDate;
    public ArrayList<LegendScheduleItem> classList = new ArrayList<>();
}
