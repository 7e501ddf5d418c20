package com.albelix.gsClass.modal;

import java.util.ArrayList;
import java.util.Date;

/**
 * One day of the GS timetable's day strip.
 */
public class GSScheduleSection {
    public String day;
    public String date;
    public String month;
    public String title;
    public Date actualDate;
    public ArrayList<GSScheduleItem> classList = new ArrayList<>();
}
