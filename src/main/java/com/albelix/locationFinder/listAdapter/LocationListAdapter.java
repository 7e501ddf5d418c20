/*
 * Lists locations in a RecyclerView, each cell showing name, address and printable distance, and
 * opens LocationDetailView for the tapped location. The data comes from the constructor or from
 * setData, which swaps the whole list and redraws every row.
 */
package com.albelix.locationFinder.listAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.LocationDetailView;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder>{
    private ArrayList<Location> locations = new ArrayList<>();
    Activity context;

    public LocationListAdapter(Activity context, ArrayList<Location> locations) {
        this.context=context;
        this.locations=locations;
    }

    /**
     * Returns null for a bad position or a null list instead of throwing; bindLocation then fails
     * on the null location inside its try and leaves the views as they were.
     */
    public Location getItem(int position) {
        try {
            return locations.get(position);
        } catch (Exception e) {
            return null;
        }
    }
    public void setData(ArrayList<Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.location_list_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindLocation(getItem(position));
    }

    @Override
    public int getItemCount() {
        try {
            return locations.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they carry no identity across data changes.
        return position;
    }

    /**
     * Inner rather than static so onClick can reach the adapter's Activity; the whole cell view is
     * the click target.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Location location;

        TextView title;
        TextView address;
        TextView distance;
        ViewHolder(View inflate) {
            super(inflate);
            inflate.setOnClickListener(this);

            title = inflate.findViewById(R.id.title);
            address= inflate.findViewById(R.id.address);
            distance = inflate.findViewById(R.id.distance);
        }

        public void bindLocation(Location location) {
            // Stored before the try, so a tap opens the location last bound even when setting the
            // text failed.
            this.location = location;
            try {

                title.setText(location.getName());
                address.setText(this.location.getAddress());
                distance.setText(this.location.getPrintableDistance());
            } catch (NullPointerException ignored) {

            }
        }

        @Override
        public void onClick(View v) {
            LocationDetailView.call(context, location);
        }
    }
}
