/*
 * Parses the GS activity module settings. These are the tab names, the default tab, and id lists
 * that whitelist, blacklist and filter activities by site and type, plus the sites chosen at
 * start. Every list is filled by readList, which tolerates a missing key. The getters hand out the
 * module's own lists.
 */
package com.albelix.module;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for GS activities: tabs (DISCOVERY, FAVS, MYBOOKINGS) and the filters of the activity list.
 */
@Parcel
public class GSActivityModule extends Module {

    /**
     * How an activity list is sectioned.
     */
    public enum ListGrouping {
        /**
         * Also used as the type of LegendModule's default grouping.
         */
        SITES,
        TYPES
    }

    /**
     * Every list starts empty, so a missing key leaves an empty list rather than null.
     */
    protected ArrayList<String> activityTabs = new ArrayList<>();
    protected String tabDefault;
    //activity ids to show only (whitelist) and to hide
    protected ArrayList<String> activityList = new ArrayList<>();
    protected ArrayList<String> activityBlacklist = new ArrayList<>();
    //site and type ids to show only
    protected ArrayList<String> activitySiteFilters = new ArrayList<>();
    protected ArrayList<String> activityTypeFilters = new ArrayList<>();
    //site ids selected at start
    protected ArrayList<String> defaultFilteredSites = new ArrayList<>();

    public GSActivityModule() {
    }

    public GSActivityModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        readList(jsonObject, "activityTabs", activityTabs);
        try {
            // Stays null when "tabDefault" is absent.
            tabDefault = jsonObject.getString("tabDefault");
        } catch (JSONException ignored) {
        }
        // Each key is read independently, so the order of these calls does not matter.
        readList(jsonObject, "activityList", activityList);
        readList(jsonObject, "activityBlacklist", activityBlacklist);
        readList(jsonObject, "activitySiteFilters", activitySiteFilters);
        readList(jsonObject, "activityTypeFilters", activityTypeFilters);
        readList(jsonObject, "defaultFilteredSites", defaultFilteredSites);
    }

    private static void readList(JSONObject jsonObject, String key, List<String> list) {
        try {
            // A missing or non-array key throws here and leaves the list empty. If an element
            // fails partway through, the earlier elements stay in the list and the later ones are
            // dropped.
            JSONArray array = jsonObject.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * These getters return the module's own lists, so changes a caller makes alter the module.
     */
    public List<String> getActivityTabs() {
        return activityTabs;
    }

    public String getTabDefault() {
        return tabDefault;
    }

    public List<String> getActivityList() {
        return activityList;
    }

    public List<String> getActivityBlacklist() {
        return activityBlacklist;
    }

    public List<String> getActivitySiteFilters() {
        return activitySiteFilters;
    }

    public List<String> getActivityTypeFilters() {
        return activityTypeFilters;
    }

    public List<String> getDefaultFilteredSites() {
        return defaultFilteredSites;
    }
}
