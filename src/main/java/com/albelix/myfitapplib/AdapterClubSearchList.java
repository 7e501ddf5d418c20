package com.albelix.myfitapplib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albelix.config.Club;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

/**
 * The rows of the club search: each club's name and city.
 */
public class AdapterClubSearchList extends ArrayAdapter<Club> {

    public AdapterClubSearchList(Context context, ArrayList<Club> clubs) {
        super(context, R.layout.club_search_item, clubs);
    }

    public void setData(ArrayList<Club> clubs) {
        clear();
        if (clubs != null) addAll(clubs);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.club_search_item, parent, false);
        Club club = getItem(position);
        ((TextView) row.findViewById(R.id.club_name)).setText(club.getName());
        ((TextView) row.findViewById(R.id.club_city)).setText(club.getCity());
        return row;
    }
}
