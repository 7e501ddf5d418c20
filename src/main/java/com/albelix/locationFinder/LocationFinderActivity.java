/*
 * Lists the module's locations and lets the member switch to saved favourites. onCreate sets up
 * two adapters, asks for fine location permission if it is missing, and starts loading. When
 * locations arrive, or when the permission request is answered, updateDistances measures each
 * location from the last known device position, sorts them nearest first and fills the list
 * adapter. The menu switch swaps adapters, and the favourites view is refilled from local storage
 * when shown and on resume, with a message when it is empty.
 */
package com.albelix.locationFinder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.locationFinder.listAdapter.LocationFavouritesListAdapter;
import com.albelix.locationFinder.listAdapter.LocationListAdapter;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.locationFinder.requests.LocationsRequest;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The location finder module: the club's locations, nearest first, or the member's favourites.
 */
public class LocationFinderActivity extends BaseActivity implements LocationFavouritesListAdapter.LocationFavouritesListAdapterListener {

    private RecyclerView recyclerView;
    private FlashMessage flashMessage;
    private LocationListAdapter listAdapter;
    private LocationFavouritesListAdapter favouritesAdapter;
    /**
     * Replaced by the loaded list; updateDistances hands the current list to the list adapter.
     */
    private ArrayList<Location> locations = new ArrayList<>();
    /**
     * True while the favourites adapter is on screen; flipped by the menu item.
     */
    private boolean showFavourites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_finder_activity);
        ActionBarUtils.setActionBar(this, true);
        setTitle(getModule().getName());
        updateActionBar();
        recyclerView = findViewById(R.id.recycler_view);
        flashMessage = findViewById(R.id.flash_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new LocationListAdapter(this, locations);
        // Starts empty; favourites are loaded only when that view is chosen.
        favouritesAdapter = new LocationFavouritesListAdapter(this, new ArrayList<Location>());
        favouritesAdapter.setLocationFavouritesListAdapterListener(this);
        recyclerView.setAdapter(listAdapter);
        // Loading does not wait for the permission answer; distances are worked out again in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        loadLocations();
    }

    private void loadLocations() {
        showProgressWheel();
        // Fired with the module id; both callbacks switch to the UI thread before touching views.
        new LocationsRequest(new BaseApiClient.Listener<ArrayList<Location>>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final ArrayList<Location> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        locations = response;
                        updateDistances();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(false);
                        // The error's title and description are shown in the flash message.
                        showMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        }, getModule().getId()).fire();
    }

    private void updateDistances() {
        android.location.Location here = lastKnownLocation();
        // Without a position, distances stay unset and the list keeps the server's order.
        if (here != null) {
            for (Location location : locations) location.updateDistance(here);
            Collections.sort(locations, new Comparator<Location>() {
                @Override
                public int compare(Location a, Location b) {
                    // Float.compare unboxes both distances; every location received one in the
                    // loop above, so none is null here.
                    return Float.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        // Runs even without a position, so the loaded list is always shown.
        listAdapter.setData(locations);
    }

    private android.location.Location lastKnownLocation() {
        // Checked again because the user may have refused, and getLastKnownLocation needs the
        // permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Takes the first enabled provider that has a cached fix; no new fix is requested, so the
        // position may be old.
        for (String provider : manager.getProviders(true)) {
            android.location.Location location = manager.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-sorts the loaded list once the user answers, whichever way; before loading finishes,
        // this only hands the adapter the empty initial list.
        updateDistances();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills favourites from storage each time the screen returns while that view is on.
        if (showFavourites) showFavourites();
    }

    private void showFavourites() {
        favouritesAdapter.setData(new LocationsDataSource(this).getFavourites());
        // Reuses the empty check to show or hide the no-favourites message.
        didRemoveRow();
    }

    private void showMessage(String title, String message) {
        flashMessage.setTitleText(title);
        flashMessage.setSubTitleText(message);
        // These messages have no button.
        flashMessage.hideButton();
        flashMessage.present();
    }

    @Override
    public void didRemoveRow() {
        // Also the adapter listener's callback; an empty favourites list shows the no-favourites
        // text, otherwise the message is hidden.
        if (favouritesAdapter.getItemCount() == 0) {
            showMessage(null, getString(R.string.location_no_favourites));
        } else {
            flashMessage.hide(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_finder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favourites_switch) {
            showFavourites = !showFavourites;
            // The title names the view that the next tap switches to.
            item.setTitle(showFavourites ? R.string.location_all : R.string.location_favourites);
            recyclerView.setAdapter(showFavourites ? favouritesAdapter : listAdapter);
            // Switching back to all locations hides any favourites message.
            if (showFavourites) showFavourites();
            else flashMessage.hide(false);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
