/*
 * Fetches the member's bookings through GSActivityAdapterRequest, whose GSActivityBookingsResponse
 * adapter turns the reply into BookingsData, and shows the upcoming ones in MyBookingsListAdapter.
 * Cancel taps from the adapter come back to cancel, which reloads the list on success. GSBus
 * carries a shared flag: a booking made elsewhere sets it, and this tab reloads on becoming
 * visible only while it is set. Each load clears the flag as it starts.
 */
package com.albelix.gsActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsActivity.api.GSActivityAdapterRequest;
import com.albelix.gsActivity.entity.ActivityCancel;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.gsActivity.responseAdapter.GSActivityBookingsResponse;
import com.albelix.gsActivity.responseAdapter.GSActivityCancelAdapter;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;

/**
 * The member's upcoming activity bookings, each with a cancel button.
 */
public class MyBookingsListFragment extends ActivityBaseFragment {

    private MyBookingsListAdapter adapter;

    public static MyBookingsListFragment newInstance(GSActivityModule module, int clubId) {
        // Built with the same arguments bundle as the other activity tabs.
        return ActivityListViewFragment.withArguments(new MyBookingsListFragment(), module, clubId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gs_activity_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter calls cancel with the row's item when its cancel button is tapped.
        adapter = new MyBookingsListAdapter(getActivity(), this::cancel);
        ((ListView) view.findViewById(R.id.activity_list)).setAdapter(adapter);
        load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until onViewCreated, so visibility changes that come earlier are
        // skipped. The GSBus flag limits reloads to the times after a booking.
        if (isVisibleToUser && adapter != null && GSBus.getInstance().isNeedToUpdateBookingsList()) {
            load();
        }
    }

    private void load() {
        // Cleared before the request rather than after it. A booking made while this load is in
        // flight then sets the flag again, and the next visible moment reloads.
        GSBus.getInstance().setNeedToUpdateBookingsList(false);
        GSActivityAdapterRequest request = new GSActivityAdapterRequest("/api/activity/bookings", new GSActivityBookingsResponse(null),
                new BaseApiClient.Listener<MyBookingsListAdapter.BookingsData>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient client, MyBookingsListAdapter.BookingsData data) {
                        post(() -> {
                            removeMessage();
                            // This fragment always passes the upcoming group, so it never shows
                            // the history list.
                            adapter.setData(data, MyBookingsListAdapter.BookingListGrouping.UPCOMING);
                            // An empty upcoming list shows a message instead of a blank screen.
                            if (data.upcoming.isEmpty()) {
                                showMessage(getString(R.string.gs_activity_no_bookings), null);
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                        post(() -> showMessage(error.getTitle(), error.getDescription()));
                    }
                });
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    private void cancel(GSScheduleItem item) {
        GSActivityAdapterRequest request = new GSActivityAdapterRequest("/api/activity/cancel", new GSActivityCancelAdapter(null),
                new BaseApiClient.Listener<ActivityCancel>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient client, ActivityCancel response) {
                        // Reloads instead of removing the row locally, so the list matches the
                        // server after the cancel.
                        post(() -> load());
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                        post(() -> ((BaseActivity) getActivity()).showDialog(error.getTitle(), error.getDescription()));
                    }
                });
        request.providerId = getModule().getProviderIdAsString();
        // The booking is identified only by its booking reference.
        request.addParam("bookingRef", item.getBookingRef());
        request.fire();
    }
}
