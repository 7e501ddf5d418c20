/*
 * Adapter for a location filter list: row 0 is a "show all" entry and each following row is one
 * site. Every row shows a checkbox drawn from that entry's canShow flag. The "show all" entry is a
 * single LegendActivitySection owned by the adapter and exposed through getShowAll, so callers can
 * read or change its canShow like any site.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.albelix.legend.modal.LegendActivitySection;
import com.albelix.legend.modal.Site;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

/**
 * The location filter: a "show all" row, then one row per site, ticked when shown.
 */
public class ActivityLocationFilterListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Site> sites;
    private final LegendActivitySection showAll = new LegendActivitySection();

    public ActivityLocationFilterListAdapter(Context context, ArrayList<Site> sites) {
        this.context = context;
        this.sites = sites;
    }

    public LegendActivitySection getShowAll() {
        return showAll;
    }

    public void setData(ArrayList<Site> sites) {
        this.sites = sites;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for "show all", so an empty site list still gives one row.
        return sites.size() + 1;
    }

    @Override
    public LegendActivitySection getItem(int position) {
        // Sites are shifted by one: position 3 returns sites.get(2).
        return position == 0 ? showAll : sites.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = convertView != null ? (CheckedTextView) convertView : new CheckedTextView(context);
        view.setPadding(32, 24, 32, 24);
        // The same canShow flag sets both the drawable and the checked state, so the two always
        // agree.
        view.setCheckMarkDrawable(getItem(position).canShow ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // Row 0 takes its text from a string resource, because the "show all" entry carries no
        // name of its own.
        view.setText(position == 0 ? context.getString(R.string.legend_show_all_locations) : getItem(position).getName());
        view.setChecked(getItem(position).canShow);
        return view;
    }
}
