/*
 * Lists Legend classes as three-line TextViews: title, then start time and location, then a
 * status. Rows carry sticky headers, one per local day. The static status method is shared with
 * the class details screen, so both word a class's state the same way. Data is copied on setData,
 * and getItem tolerates any position.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * The Legend classes: title, time, place and free places or booked; headed by day.
 */
public class LegendClassListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ArrayList<LegendScheduleItem> rows = new ArrayList<>();
    /**
     * Decides whether a full class reads as a waiting list; left null, it reads as full.
     */
    private Boolean showWaitDetail;

    public LegendClassListAdapter(Context context) {
        this.context = context;
    }

    public void setShowWaitDetail(Boolean showWaitDetail) {
        this.showWaitDetail = showWaitDetail;
    }

    public void setData(ArrayList<LegendScheduleItem> rows) {
        this.rows = new ArrayList<>(rows);
        notifyDataSetChanged();
    }

    public LegendScheduleItem getItem(int position) {
        // Returns null outside 0..size-1; callers check for null rather than catching an index
        // error.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    /** The status line of a class: booked, free places, or full / waiting list. */
    public static String status(Context context, LegendScheduleItem item, Boolean showWaitDetail) {
        if (item.isBooked()) return context.getString(R.string.legend_status_booked);
        if (item.getSpacesAvailable() > 0) return context.getString(R.string.legend_spaces_available, item.getSpacesAvailable());
        // Example: not booked with 3 places shows the spaces string with 3. Not booked with 0
        // places shows the waiting text only when showWaitDetail is TRUE; null or false shows
        // "full".
        return context.getString(Boolean.TRUE.equals(showWaitDetail) ? R.string.legend_availability_waiting_without_wait_detail_status_in_list : R.string.legend_status_full);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(32, 16, 32, 16);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LegendScheduleItem item = rows.get(position);
        ((TextView) holder.itemView).setText(item.getTitle() + "\n" + DateUtils.getLocalTimeString(item.getStartTime())
                + " · " + item.getLocation() + "\n" + status(context, item, showWaitDetail));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the local midnight of the row's start time in milliseconds, so rows on
        // the same day share an id; the header library merges only adjacent rows, so rows in time
        // order give one header per day.
        return DateUtils.getStartOfDayInLocal(rows.get(position).getStartTime(), 0, null).getTime();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(32, 8, 32, 8);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(DateUtils.getLocalTimeDayString(rows.get(position).getStartTime()));
    }
}
