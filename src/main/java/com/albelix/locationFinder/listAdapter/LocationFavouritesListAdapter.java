/*
 * Shows the saved favourite locations in a swipeable RecyclerView list, one cell per Location with
 * its name and a comma-joined city and street line. Tapping a cell opens LocationDetailView for
 * that location. Tapping trash deletes it from LocationsDataSource and from the in-memory list,
 * then tells an optional listener through didRemoveRow. setData replaces the whole list, and the
 * base adapter's mItemManger tracks each cell's swipe state by position.
 */
package com.albelix.locationFinder.listAdapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.LocationDetailView;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

public class LocationFavouritesListAdapter extends RecyclerSwipeAdapter<LocationFavouritesListAdapter.ViewHolder> {
    private ArrayList<Location> rows = new ArrayList<>();
    Activity context;
    private LocationFavouritesListAdapterListener locationFavouritesListAdapterListener;
    /**
     * Keeps a reference to the caller's list rather than a copy, so remove() also shrinks the
     * caller's list.
     */
    public LocationFavouritesListAdapter(Activity context, ArrayList<Location> rows) {
        this.context=context;
        this.rows=rows;
    }

    /**
     * Any exception, such as an index past the end or a null list, yields null instead.
     */
    public Location getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }


    public void setData(ArrayList<Location> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public LocationFavouritesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationFavouritesListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.location_favourite_list_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Location row = getItem(position);

        try {
            holder.title.setText(row.getName());
            // City comes before street, and missing parts are skipped: city A and street B give
            // "A, B", and a lone city gives just "A".
            ArrayList<String> addressParts = new ArrayList<>();
            if (row.getCity() != null) {
                addressParts.add(row.getCity());
            }

            if (row.getStreet() != null) {
                addressParts.add(row.getStreet());
            }

            String address = TextUtils.join(", ", addressParts);

            holder.subtitle.setText(address);
        } catch (NullPointerException e) {

        }

        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, because earlier removals shift later rows;
                // NO_POSITION means the holder is not attached to a current position, and the tap
                // is ignored.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    remove(currentPosition);
                }
                Log.d("setOnClickListener", "setOnClickListener");
            }
        });

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDetailView.call(context, row);
            }
        });
        // Lets the swipe item manager restore or close this cell's open state for the new
        // position.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * The favourite is deleted from storage before it leaves the list, and notifyItemRemoved
     * animates just that row. An out-of-range position ends in the catch before the listener runs.
     */
    public void remove(int position) {
        try {
            Location location = getItem(position);
            new LocationsDataSource(context).delete(location);
            rows.remove(position);
            if (position == 0) {
                notifyItemRemoved(position);
            } else {
                notifyItemRemoved(position);
            }

            if (locationFavouritesListAdapterListener != null) {
                locationFavouritesListAdapterListener.didRemoveRow();
            }
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {

        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every cell uses the same SwipeLayout id from the cell layout.
        return R.id.swipe;
    }

    /**
     * This listener is optional; remove() checks it for null before calling it.
     */
    public void setLocationFavouritesListAdapterListener(LocationFavouritesListAdapterListener locationFavouritesListAdapterListener) {
        this.locationFavouritesListAdapterListener = locationFavouritesListAdapterListener;
    }

    public interface LocationFavouritesListAdapterListener<E> {
        void didRemoveRow();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        LinearLayout parentView;
        SwipeLayout swipeLayout;
        ImageButton trash;


        ViewHolder(View view) {
            super(view);
            swipeLayout = itemView.findViewById(R.id.swipe);
            title = view.findViewById(R.id.club_list_item_title);
            subtitle = view.findViewById(R.id.club_list_item_desc);
            parentView = view.findViewById(R.id.item_container);
            trash = view.findViewById(R.id.trash);
        }
    }
}
