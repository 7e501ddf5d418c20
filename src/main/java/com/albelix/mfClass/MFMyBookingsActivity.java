/*
 * Lists the member's bookings from MYBookingsApi in a recycler view with pull-to-refresh. It loads
 * on create, on every pull and on each onRestart, so the list is fresh again when the member comes
 * back from another screen. A success replaces the adapter's rows and hides the flash message. An
 * error clears the rows and shows the error's title and description in the flash message without a
 * retry button, leaving pull-to-refresh as the way to try again.
 */
package com.albelix.mfClass;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.mfClass.adapter.MyBookingsListAdapter;
import com.albelix.mfClass.api.MYBookingsApi;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;

/**
 * The member's MF bookings; a row opens the class. Reloads when the member comes back.
 */
public class MFMyBookingsActivity extends MFBookingsBaseActivity {

    private MyBookingsListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log event type is set before super.onCreate so that it is already in place while the
        // base class's onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_schedule_list_fragment);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The title is set only when the screen was opened with a module.
        if (getModule() != null) setTitle(getModule().getName());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyBookingsListAdapter(this);
        recyclerView.setAdapter(adapter);
        flashMessage = findViewById(R.id.flash_message);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::load);
        load();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        load();
    }

    private void load() {
        // The spinner is shown for every load, including those from onRestart and pulls, and both
        // callbacks turn it off.
        swipeRefreshLayout.setRefreshing(true);
        new MYBookingsApi(new SLApiClient.ResultListener<ArrayList<MFScheduleItem>>() {
            @Override
            public void onSuccessResponse(SLApiClient request, ArrayList<MFScheduleItem> list) {
                // The view updates are posted with runOnUiThread rather than touching the views
                // directly from the callback.
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    flashMessage.hide(false);
                    adapter.setData(list);
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    // The old rows are cleared on error so that stale bookings are not left under
                    // the error message.
                    adapter.setData(new ArrayList<>());
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.hideButton();
                    flashMessage.present();
                });
            }
        }).fire();
    }
}
