/*
 * Checks the location finder module: venues sorted by distance from a faked GPS fix, each detail
 * action (call, website, directions, e-mail), the fallbacks when no matching app is installed,
 * saving and swiping away favourites, and a module with no locations. Screens are opened through
 * openTile or built from a module intent. Started intents are read back one at a time through
 * next.
 */
package com.albelix.locationFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.module.Module;
import com.albelix.qrcodescanner.ScanTestCase;
import com.albelix.swipe.SwipeLayout;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

public class LocationFinderTest extends ScanTestCase {

    /**
     * Reads the text of the given view id from each attached row, in screen order, so only rows
     * already laid out are counted.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Pops the next intent recorded by Robolectric as started; null when none was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listShowsNearestFirstAndDetailCallsOpensAndNavigates() throws Exception {
        // Granting the permission and giving the GPS provider a last known location lets the
        // finder measure each venue's distance from that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.7895);
        here.setLongitude(-1.5525);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LocationFinderActivity finder = openTile("Find Us", LocationFinderActivity.class);
        RecyclerView list = finder.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(List.of("Riverside Pool", "Riverside Leisure Centre", "Riverside Sports Park"), texts(list, R.id.title));
        // Short distances show in whole metres, and the far venue in kilometres with one decimal
        // place.
        assertEquals(List.of("65 m", "809 m", "8.4 km"), texts(list, R.id.distance));

        list.getChildAt(1).performClick();
        LocationDetailView detail = startNext(LocationDetailView.class);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // Five detail rows: row 0 holds the call and website buttons, row 1 the address for
        // directions, and row 4 the e-mail.
        waitUntil(() -> rows.getChildCount() == 5);
        rows.getChildAt(0).findViewById(R.id.call).performClick();
        assertEquals("tel:0113 496 0001", next().getData().toString());
        rows.getChildAt(0).findViewById(R.id.website).performClick();
        assertEquals("https://riverside.example", next().getData().toString());
        rows.getChildAt(1).performClick();
        Intent navigation = next();
        // Directions first go to the Maps navigation scheme, aimed at the Google Maps package.
        assertEquals("google.navigation:q=12 River Road, Leeds", navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        rows.getChildAt(4).performClick();
        // The e-mail intent sits in the chooser's EXTRA_INTENT.
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@riverside.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // a tablet with a browser, but no maps app and no dialer
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // installed activity handles. Only the added browser handles http views.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows.getChildAt(1).performClick();
        // With no maps app, directions fall back to an http maps link with the venue's coordinates
        // and name, which the browser handles.
        assertEquals("http://maps.google.com/maps?&daddr=53.796000,-1.547000 (Riverside Leisure Centre)", next().getData().toString());
        rows.getChildAt(0).findViewById(R.id.call).performClick();
        // With no dialer, the call starts nothing.
        assertNull(next());
        list.getChildAt(0).performClick();
        RecyclerView pool = startNext(LocationDetailView.class).findViewById(R.id.recycler_view);
        waitUntil(() -> pool.getChildCount() > 0);
        // The pool's website opens as an http URL the browser filter matches.
        pool.getChildAt(0).findViewById(R.id.website).performClick();
        assertEquals("http://riversidepool.example", next().getData().toString());
    }

    /**
     * A 300 px leftward drag at mid-height, from x 600 to 300 over 100 ms, opens the row's swipe
     * actions.
     */
    private static void swipeLeft(SwipeLayout row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
    }

    @Test
    public void savedLocationIsAFavouriteUntilSwipedAway() throws Exception {
        LocationFinderActivity finder = openTile("Find Us", LocationFinderActivity.class);
        RecyclerView list = finder.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 3);
        // The third row is the venue saved here, later the only favourite.
        list.getChildAt(2).performClick();
        LocationDetailView detail = startNext(LocationDetailView.class);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getChildCount() > 0);
        View save = rows.getChildAt(0).findViewById(R.id.save);
        save.performClick();
        assertEquals(detail.getString(R.string.saved), ((TextView) save.findViewById(R.id.title_save)).getText().toString());

        // A fake menu item passed to onOptionsItemSelected switches the list to favourites.
        finder.onOptionsItemSelected(new RoboMenuItem(R.id.favourites_switch));
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("Riverside Sports Park"), texts(list, R.id.club_list_item_title));
        SwipeLayout row = list.getChildAt(0).findViewById(R.id.swipe);
        swipeLeft(row);
        assertTrue(row.isOpen());
        row.findViewById(R.id.trash).performClick();
        waitUntil(() -> list.getChildCount() == 0);
        // Deleting the row also removes it from the stored favourites, and the flash message shows
        // on the empty list.
        assertTrue(new LocationsDataSource(finder).getFavourites().isEmpty());
        FlashMessage flash = finder.findViewById(R.id.flash_message);
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    @Test
    public void moduleWithoutLocationsSaysSo() throws Exception {
        // A module built from JSON and opened through its router intent, for which the finder
        // finds no locations.
        Module module = Module.getModule(new JSONObject().put("id", 1999).put("name", "Elsewhere").put("type", 13));
        Activity finder = Robolectric.buildActivity(LocationFinderActivity.class,
                MFRouter.getModuleIntent(RuntimeEnvironment.getApplication(), module)).setup().get();
        FlashMessage flash = finder.findViewById(R.id.flash_message);
        waitUntil(() -> flash.getVisibility() == View.VISIBLE);
        assertTrue(texts(flash).contains(finder.getString(R.string.default_error_title_no_data)));
    }

    /**
     * Collects only TextView children, skipping buttons or other views in the flash message.
     */
    private static List<String> texts(FlashMessage flash) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flash.getChildCount(); i++) {
            if (flash.getChildAt(i) instanceof TextView) texts.add(((TextView) flash.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
