/*
 * Lists a BL class module's timetable in a RecyclerView with sticky headers and swipe-to-refresh.
 * loadDataFromServer fetches the classes. show then refills the shared list on the main thread and
 * either hides the flash message or turns it into a retry prompt. Tapping a row opens the class
 * details for a result, and a RESULT_BOOKING_CHANGED result triggers a new load.
 */
package com.albelix.blClass;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.adapter.BLMyBookingListAdapter;
import com.albelix.blClass.api.BLClassRequest;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * The BL class timetable of a BL class module; a row opens the class.
 */
public class BLActivityScheduleList extends BLBaseActivity {

    BLMyBookingListAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    FlashMessage flashMessage;
    /**
     * The list handed to the adapter; show clears and refills it in place rather than assigning a
     * new one.
     */
    public ArrayList<BLScheduleItem> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl_schedule_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BLMyBookingListAdapter(this);
        adapter.setData(list);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            Intent intent = new Intent(this, BLActivityScheduleDetails.class);
            // The detail screen gets the tapped item and this module as parcels.
            intent.putExtra("BLScheduleItem_PARCEL_KEY", Parcels.wrap(BLScheduleItem.class, adapter.getItem(position)));
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, getModule()));
            // Started for a result, so a booking or cancellation made there reloads this list.
            startActivityForResult(intent, BLMyBookingsViewActivity.ACTIVITY_OPENED_FROM_MY_BOOKINGS);
        }));
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // A pull re-runs the same load, and show stops the refresh indicator whether the load
        // succeeds or fails.
        swipeRefreshLayout.setOnRefreshListener(this::loadDataFromServer);
        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);
        showProgressWheel();
        loadDataFromServer();
    }

    @Override
    public BLModule getModule() {
        return (BLModule) super.getModule();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child returning RESULT_BOOKING_CHANGED triggers
        // a reload.
        if (resultCode == BLActivityScheduleDetails.RESULT_BOOKING_CHANGED) loadDataFromServer();
    }

    private void loadDataFromServer() {
        BLClassRequest request = new BLClassRequest(getModule().getBaseUrl(), new BaseApiClient.Listener<BLClassRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final BLClassRequest response) {
                runOnUiThread(() -> show(response.list, null));
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                // An error shows an empty list along with the flash message.
                runOnUiThread(() -> show(new ArrayList<>(), error));
            }
        });
        // The timetable is fetched without requiring a login: the API key is always sent, and the
        // token only when a BL user has one.
        request.addHeader("apikey", getModule().getApiKey());
        AppUser user = getBLUser();
        if (user != null && user.getToken() != null) request.addHeader("token", user.getToken());
        request.fire();
    }

    private void show(ArrayList<BLScheduleItem> items, MFResponseError error) {
        hideProgressWheel(error == null);
        swipeRefreshLayout.setRefreshing(false);
        list.clear();
        list.addAll(items);
        adapter.notifyDataSetChanged();
        // Success hides any earlier error message.
        if (error == null) {
            flashMessage.hide(false);
            return;
        }
        flashMessage.setTitleText(error.getTitle());
        flashMessage.setSubTitleText(error.getDescription());
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        // Retry hides the message and loads again; that load resets the list and the message state
        // through show.
        flashMessage.setOnButtonClickListener(message -> {
            flashMessage.hide(true);
            loadDataFromServer();
        });
        flashMessage.present();
    }
}
