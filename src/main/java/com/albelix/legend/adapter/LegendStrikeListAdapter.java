/*
 * Shows a list of strikes as one plain TextView row per strike, with the strike's date in a given
 * time zone followed by its reason. The owner builds it with a context and a time zone, then hands
 * over each new list through setData, which replaces the held list and redraws every row.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.legend.modal.LegendStrikes;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The member's active strikes: when and why.
 */
public class LegendStrikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final TimeZone timeZone;
    /**
     * Starts empty, so getItemCount is zero until setData is first called.
     */
    private ArrayList<LegendStrikes.Strike> strikes = new ArrayList<>();

    public LegendStrikeListAdapter(Context context, TimeZone timeZone) {
        this.context = context;
        this.timeZone = timeZone;
    }

    public void setData(ArrayList<LegendStrikes.Strike> strikes) {
        // Keeps a reference to the caller's list, not a copy, so later changes to that list appear
        // only after another notify.
        this.strikes = strikes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // setPadding takes pixels, not dp.
        view.setPadding(32, 16, 32, 16);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A medium date with no time; it is built on each bind because setTimeZone changes the
        // formatter.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(timeZone);
        LegendStrikes.Strike strike = strikes.get(position);
        ((TextView) holder.itemView).setText(format.format(strike.date) + " · " + strike.reason);
    }

    @Override
    public int getItemCount() {
        return strikes.size();
    }
}
