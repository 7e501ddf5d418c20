package com.albelix.legend;

/**
 * Which day tab and page a timetable request loads.
 */
public class RequestTag {
    public int tab;
    public int page;

    public RequestTag(int tab, int page) {
        this.tab = tab;
        this.page = page;
    }
}
