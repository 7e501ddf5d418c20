/*
 * Lists the signed-in member's Legend bookings under sticky day headers. It reuses the timetable
 * layout with the month strip hidden. loadFromServer fetches the list, or shows a sign-in prompt
 * when no user is stored. A tapped row opens the class details with request code 23, where it can
 * be cancelled. The details screen raises a shared flag on any change. onActivityResult reloads
 * only when the flag is set, and a successful load clears it again.
 */
package com.albelix.legend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.legend.adapter.LegendClassListAdapter;
import com.albelix.legend.api.LegendBookingRequest;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFBus;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.parceler.Parcels;

/**
 * The member's Legend bookings; a row opens the class, where it can be cancelled.
 */
public class MyBookingsListViewActivity extends LegendBaseActivity {

    /**
     * Constants for upcoming (0) and past (1) bookings.
     */
    public static class BookingListGrouping {
        public static final int UPCOMING = 0;
        public static final int HISTORY = 1;
    }

    private LegendClassListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_schedule_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The day strip of the shared layout has no use in a bookings list.
        findViewById(R.id.monthScrollView).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // showWaitDetail is never set here, so it stays null and a full class reads as "full", not
        // as a waiting list.
        adapter = new LegendClassListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            LegendScheduleItem item = adapter.getItem(position);
            // getItem returns null for a position outside the rows, so a touch that doesn't
            // resolve to a row is ignored.
            if (item == null) return;
            Intent intent = new Intent(this, LegendActivityScheduleDetails.class);
            intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, item));
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, getModule()));
            startActivityForResult(intent, 23);
        }));
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this::loadFromServer);
        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);
        loadFromServer();
    }

    private void loadFromServer() {
        // With no stored user the spinner is stopped and the flash message offers sign-in; no
        // request is sent.
        if (AppUser.getUserByProviderId(getModule().getProviderIdAsString()) == null) {
            swipeRefreshLayout.setRefreshing(false);
            flashMessage.setTitleText(getString(R.string.legend_my_bookings_sign_in));
            flashMessage.setSubTitleText("");
            flashMessage.setButtonText(getString(R.string.mf_login));
            flashMessage.setOnButtonClickListener(message -> callLogin());
            flashMessage.present();
            return;
        }
        LegendBookingRequest request = new LegendBookingRequest(Config.getInstance().getLegendBaseUrl() + "/bookings",
                new BaseApiClient.Listener<LegendBookingRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, LegendBookingRequest response) {
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    // The flag is cleared after each successful load, so a later return from
                    // details reloads only if something changed there.
                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(false);
                    adapter.setData(response.list);
                    // An empty list still replaces the adapter data, so old rows vanish, and the
                    // message's button is hidden because signing in again would not help.
                    if (response.list.isEmpty()) {
                        flashMessage.setTitleText(getString(R.string.legend_my_bookings_empty));
                        flashMessage.setSubTitleText("");
                        flashMessage.hideButton();
                        flashMessage.present();
                    } else {
                        flashMessage.hide(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.hideButton();
                    flashMessage.present();
                });
            }
        });
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: the request code must be 23, from a row tap, and the details
        // screen must have booked or cancelled.
        if (requestCode == 23 && MFBus.getInstance().isNeedToUpdateLegendBookingsList()) {
            loadFromServer();
        }
    }

    @Override
    public void loginDidCompleted(AppUser user) {
        // The sign-in prompt is hidden before the reload, which then presents its own message if
        // the list is empty or fails.
        flashMessage.hide(true);
        loadFromServer();
    }
}
