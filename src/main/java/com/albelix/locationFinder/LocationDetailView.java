/*
 * Shows one location's details. call starts this screen with the location wrapped as a Parcel
 * extra. onCreate unwraps it, titles the screen with the location's name and hands it to
 * LocationDetailAdapter to fill the list. The home button closes the screen.
 */
package com.albelix.locationFinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.locationFinder.listAdapter.LocationDetailAdapter;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

import org.parceler.Parcels;

/**
 * A location: call, website and save, then the address (navigation), phone, website and e-mail.
 */
public class LocationDetailView extends BaseActivity {

    /**
     * The extra key shared by call and onCreate; the two must match for the location to arrive.
     */
    public static final String LOCATION_PARCEL_KEY = "Location_PARCEL_KEY";

    public static void call(Activity activity, Location location) {
        Intent intent = new Intent(activity, LocationDetailView.class);
        intent.putExtra(LOCATION_PARCEL_KEY, Parcels.wrap(Location.class, location));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_finder_detail_view);
        // Reads the extra written by call, so this screen expects to be started through it.
        Location location = Parcels.unwrap(getIntent().getParcelableExtra(LOCATION_PARCEL_KEY));
        ActionBarUtils.setActionBar(this, true);
        setTitle(location.getName());
        updateActionBar();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LocationDetailAdapter(this, location));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
