/*
 * Books a free slot of one Legend activity at its site. A row of seven scrollable day tabs,
 * starting today, sits above a container. Each tab selection puts in a fresh slot list fragment
 * for that day offset. The fragment calls back into bookSlot, which needs a signed-in member, or
 * into handleAuthError. A successful booking sets RESULT_OK, raises the bookings-list flag and
 * reloads the selected day.
 */
package com.albelix.legend;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.legend.api.LegendBookingRequest;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendActivityDateSection;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.DateUtils;
import com.albelix.utils.MFBus;
import com.google.android.material.tabs.TabLayout;

import org.parceler.Parcels;

import java.util.Date;

/**
 * The slots of a Legend activity at its site, one tab a day for a week; a free slot is booked with a tap.
 */
public class LegendSlotPickerActivity extends LegendBaseActivity {

    /**
     * This is the number of day tabs: offsets 0 (today) through 6.
     */
    private static final int DAYS = 7;
    private LegendScheduleItem item;
    TabLayout days;
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        item = Parcels.unwrap(getIntent().getParcelableExtra("LegendScheduleItem.PARCEL_KEY"));
        setTitle(item.getTitle() + " · " + item.getSite().getName());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        days = new TabLayout(this);
        days.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < DAYS; i++) {
            // Each tab is labelled with the local start of the day i days from now; tab position
            // and day offset are the same number.
            days.addTab(days.newTab().setText(DateUtils.getLocalTimeDayString(DateUtils.getStartOfDayInLocal(new Date(), i, null))));
        }
        days.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showDay(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        FrameLayout container = new FrameLayout(this);
        // The container gets a generated id because the fragment transaction in showDay needs a
        // view id to replace into.
        containerId = View.generateViewId();
        container.setId(containerId);
        layout.addView(days);
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // Day 0 is loaded by hand, since adding the first tab and the listener doesn't invoke
        // onTabSelected here.
        showDay(0);
    }

    private void showDay(int index) {
        // A new fragment is built on each call, so reselecting or reloading a day always fetches
        // fresh slots. The activity and the module extra are passed through unchanged in the
        // arguments.
        LegendSlotsListFragment fragment = new LegendSlotsListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, item));
        arguments.putParcelable("Module_PARCEL_KEY", getIntent().getParcelableExtra("Module_PARCEL_KEY"));
        fragment.setArguments(arguments);
        fragment.setSection(new LegendActivityDateSection(index));
        // commitAllowingStateLoss lets this run from a network callback even after the activity's
        // state has been saved, at the cost of that transaction not being kept.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void updateSectionStatus(boolean loaded, int index) {
    }

    public void handleAuthError() {
        callLogin();
    }

    public void bookSlot(LegendScheduleItem activity, ActivitySlot slot) {
        // Same signed-in test as elsewhere: a stored AppUser for this module's provider; without
        // one, sign-in starts and nothing is booked.
        if (AppUser.getUserByProviderId(getModule().getProviderIdAsString()) == null) {
            callLogin();
            return;
        }
        LegendBookingRequest request = new LegendBookingRequest(Config.getInstance().getLegendBaseUrl() + "/bookings",
                new BaseApiClient.Listener<LegendBookingRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, LegendBookingRequest response) {
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                    // RESULT_OK tells the screen that started this one that a booking was made.
                    setResult(RESULT_OK);
                    Toast.makeText(LegendSlotPickerActivity.this, R.string.legend_booking_done, Toast.LENGTH_SHORT).show();
                    // Reloading the selected day redraws the slot's booked state and free places
                    // from the server.
                    showDay(days.getSelectedTabPosition());
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(() -> {
                    hideProgressWheel(false);
                    showErrorDialog(error);
                });
            }
        });
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.addParam("slotId", slot.getId());
        request.providerId = getModule().getProviderIdAsString();
        showProgressWheel();
        request.fire();
    }

    @Override
    public void loginDidCompleted(AppUser user) {
        // After sign-in the selected day is reloaded, so its slots show booked state for the
        // member.
        showDay(days.getSelectedTabPosition());
    }
}
