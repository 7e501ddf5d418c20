/*
 * Feeds an expandable list with Legend activities grouped into sections. Groups come from the
 * sections list in order. Each group's children are the activity list stored in the map under that
 * section's id. The section type decides which second line a child shows, so a child never repeats
 * the name its group heading already gives. Rows are plain TextViews built in code, and the ids
 * are positions.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.albelix.legend.modal.LegendActivitySection;
import com.albelix.legend.modal.LegendScheduleItem;

import java.util.HashMap;
import java.util.List;

/**
 * The Legend activities grouped by site (section type 1) or by activity type (0).
 */
public class ActivityExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<LegendActivitySection> sections;
    /**
     * Maps a section id to its activities. Every section in sections needs an entry here, since
     * the child lookups read it without a null check.
     */
    private HashMap<String, List<LegendScheduleItem>> activities;
    /**
     * 1 means grouped by site; any other value, including the default 0, means grouped by activity
     * type.
     */
    private int sectionType;

    public ActivityExpandableListAdapter(Context context, List<LegendActivitySection> sections,
                                         HashMap<String, List<LegendScheduleItem>> activities) {
        this.context = context;
        this.sections = sections;
        this.activities = activities;
    }

    public void changeSectionType(int sectionType) {
        // This only stores the type; rows change on the next redraw.
        this.sectionType = sectionType;
    }

    public void setData(List<LegendActivitySection> sections, HashMap<String, List<LegendScheduleItem>> activities, boolean isSearching) {
        this.sections = sections;
        this.activities = activities;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: sections [A, B] with map A→3 items and B→1 item gives group 1 one child.
        return activities.get(sections.get(groupPosition).getId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return activities.get(sections.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when the data changes, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view can be cast straight back because every group and child view made here
        // is a TextView.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setPadding(32, 24, 32, 24);
        view.setTypeface(null, Typeface.BOLD);
        view.setText(sections.get(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setPadding(64, 16, 32, 16);
        LegendScheduleItem item = (LegendScheduleItem) getChild(groupPosition, childPosition);
        // Grouped by site (1), the second line names the activity type; otherwise it names the
        // site.
        view.setText(item.getTitle() + "\n" + (sectionType == 1 ? item.getType() : item.getSite()).getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
