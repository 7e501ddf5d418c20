/*
 * Hosts a cached Flutter engine in a fragment so the user can pick a spot. The "spotData" extra is
 * parsed into a map, its title is used for the action bar, and after three seconds the map is sent
 * to Flutter on the data bus. When Flutter reports spotSelected with data, the selection is
 * returned as RESULT_OK and the activity finishes.
 */
package com.albelix.mfClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlutterConstants;
import com.albelix.utils.FlutterViewPresentable;

import io.flutter.embedding.android.FlutterFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpotBookingActivity extends FlutterViewPresentable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        channelName = FlutterConstants.MethodChannel.spotBooking;
        addChannelListeners(this);
        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle("Spot Book");
        updateActionBar();

        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the existing Flutter fragment is found by its tag and reused, so a
        // second one is not added.
        flutterFragment = (FlutterFragment) fm.findFragmentByTag(TAG_FLUTTER_FRAGMENT);
        if (flutterFragment == null) {
            flutterFragment = FlutterFragment.withCachedEngine(engineId).build();
            fm.beginTransaction()
                    .add(R.id.spot_booking_view, flutterFragment, TAG_FLUTTER_FRAGMENT)
                    .commit();
        }
        if (getIntent().hasExtra("spotData")) {
            try {
                spotDataString = getIntent().getExtras().getString("spotData");
                // If either parse throws, result stays null and null is what gets sent over the
                // bus.
                spotData = new JSONObject(spotDataString);

                result = new Gson().fromJson(spotDataString, Map.class);
                try {
                    // A missing or non-string title leaves the default "Spot Book" title in place.
                    String title = (String)result.get("title");
                    getActiveActionBar().setTitle(title);
                } catch (Exception e) {
                    e.printStackTrace();
                 }
                Log.d("result", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sending waits 3000 ms, presumably so the Flutter side can be ready to receive before the
        // data arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendData(FlutterConstants.dataBus, result);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Clears the pending send so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void didReceiveResponse(String event, Object data) {
        if (event.equals(FlutterConstants.Events.spotSelected)) {
            if (data != null) {
                // The selected spot is put into the result intent as a serializable HashMap under
                // "selectedSpot".
                HashMap<String, Object> responseData = (HashMap<String, Object>) data;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("selectedSpot", responseData);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    private FlutterFragment flutterFragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG_FLUTTER_FRAGMENT ="flutter_fragment";
    String spotDataString;
    JSONObject spotData;
    Map<String, Object> result;
}
