/*
 * Shows the bookable slots for one day section in a scrolling list, fetching them from the server
 * one page at a time. After the view is created, a posted task starts loadFromServer. Each
 * successful response stores its page in the section and calls loadFromServer again, until the
 * section reports that all pages are loaded or more than 15 requests have been made.
 * didCompletedApiRequests then flattens the pages into items and hands them to the adapter. The
 * section object is shared with the hosting LegendSlotPickerActivity, which is told after each
 * page arrives. Errors either end paging, show a flash message, or go to the activity's auth
 * handling.
 */
package com.albelix.legend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.legend.adapter.ActivitySlotListAdapter;
import com.albelix.legend.api.GetActivitySlotsApi;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendActivityDateSection;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.module.LegendModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.parceler.Parcels;

public class LegendSlotsListFragment extends LegendBaseFragment {
    private LegendScheduleItem scheduleItem;
    ActivitySlotListAdapter scheduleListAdapter;
    public LegendActivityDateSection section;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    /**
     * Counts requests fired by this fragment instance and is never reset here; loading stops once
     * it passes 15, so at most 16 requests go out (counts 0 through 15 each fire one).
     */
    private Integer requestCount = 0;
    protected EventSourceType sourceType;
    protected String sourceId;
    /**
     * Flat list of every loaded page's slots, cleared and refilled by updateRows and then passed
     * to the adapter.
     */
    ArrayList<ActivitySlot> items = new ArrayList<>();
    RecyclerView recyclerView;

    public LegendSlotsListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return LayoutInflater.from(container.getContext())
                .inflate(R.layout.legend_slots_list_fragment, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // Bundle holding this parcel key.
        scheduleItem = Parcels.unwrap(this.getArguments().getParcelable("LegendScheduleItem.PARCEL_KEY"));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycle_view_scheduler);
        scheduleListAdapter = new ActivitySlotListAdapter(getActivity(),scheduleItem,getLegendModule());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(scheduleListAdapter);
        this.flashMessage = view.findViewById(R.id.flash_message);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Pull-to-refresh reuses the paging entry point; once every page is loaded, that call only
        // re-renders the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFromServer(section.index);
            }
        });
        // Posting defers the first load until the layout is attached, so setRefreshing can show
        // the spinner; if no section has been set yet, the spinner turns on but nothing loads.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                if(section != null) {
                    loadFromServer(section.index);
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    boolean isVisible = false;

    /**
     * Rebuilds items from every page stored in the section, in the order the section's page map
     * returns them; clearing first keeps pages from being appended twice.
     */
    private void updateRows()
    {
        items.clear();

        for(ArrayList<ActivitySlot> thisPage: section.getPages().values()) {
            items.addAll(thisPage);
        }
    }

    /**
     * Final step of a loading run: shows the collected rows and disables pull-to-refresh so the
     * gesture is no longer offered.
     */
    private void didCompletedApiRequests() {
        updateRows();
        setupRecycleView();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Requests the page after the highest one loaded for the day that is index days from today, or
     * finishes the run when all pages are in or the cap is passed. For example, once page 1 is
     * stored, the success callback calls this again with pageNo 2.
     */
    private void loadFromServer(int index) {

        if(section.didLoadAllPages() || requestCount > 15) {
            didCompletedApiRequests();
            return;
        }

        // The count rises before the request is sent, so failed requests also count toward the
        // cap.
        requestCount++;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);

        GetActivitySlotsApi api = new GetActivitySlotsApi(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<GetActivitySlotsApi>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, GetActivitySlotsApi response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Falls back to the response's schedule item only when none was passed
                            // in the arguments.
                            if(scheduleItem == null)
                            {
                                scheduleItem = response.scheduleItem;
                            }

                            if(section != null)
                            {
                                section.setTotalRecords(response.totalRecords);
                                // Pages are keyed by their page number as a string, so a repeated
                                // page overwrites the stored one rather than being added twice.
                                section.getPages().put(Integer.toString(response.currentPage),response.slots);
                            }

                            // The cast assumes the host is LegendSlotPickerActivity; any other
                            // host throws ClassCastException here.
                            LegendSlotPickerActivity parent = (LegendSlotPickerActivity)getActivity();
                            if(parent != null)
                            {
                                parent.updateSectionStatus(true, section.index);
                            }

                            // keep paging until all pages are loaded
                            loadFromServer(section.index);
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context;
                            context = getContext();
                            // A not-found response after at least one page is stored counts as the
                            // end of the data and finishes normally; with no pages stored, it
                            // falls through to the message branch.
                            if((error.getCode() == MFResponseError.API_404 || error.getCode() == MFResponseError.MF_RESPONSE_NO_DATA_FOUND) && section.getPages().size() > 0){
                                didCompletedApiRequests();
                            } else if (context != null &&  error.getCode() != MFResponseError.AUTHENTICATION_ERROR) {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());

                                // The retry button is offered only for errors other than
                                // not-found; tapping it calls setupRecycleView, which starts
                                // loading again when nothing is shown and the cap still allows.
                                if (error.getCode() != MFResponseError.API_404 && error.getCode() != MFResponseError.MF_RESPONSE_NO_DATA_FOUND) {
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage sender) {
                                            setupRecycleView();
                                        }
                                    });
                                }
                                flashMessage.present();

                            } else {
                                // Reached for authentication errors, and also whenever getContext
                                // returns null.
                                LegendSlotPickerActivity parent = (LegendSlotPickerActivity)getActivity();
                                if(parent != null) {
                                    parent.handleAuthError();
                                }
                            }

                        }
                    });
                }
            }
        });

        try {

            // Single site and activity ids are each wrapped in a one-element JSON array.
            JSONArray locationIds = new JSONArray();
            locationIds.put(scheduleItem.getSite().getId());
            api.addParam("locationIds", locationIds);

            JSONArray activityIds = new JSONArray();
            activityIds.put(scheduleItem.getActivity().getIdentifier());
            api.addParam("activityIds", activityIds);

            // Timestamps are sent in UTC with a numeric zone offset.
            SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date currentDate = new Date();
            // The calendar is moved index days from now and its time set to 00:00:00 before the
            // zone is switched to UTC; dateEnd later reuses the same calendar at 23:59:59.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            // moving date by passed index
            calendar.add(Calendar.DAY_OF_MONTH, index);

            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Today's window starts at the current moment rather than at midnight, so slot times
            // already past are not requested; later days start at the beginning of the day.
            if(index == 0)
                api.addParam("dateFrom",isoDateFormat.format(new Date()));
            else
                api.addParam("dateFrom", isoDateFormat.format(calendar.getTime()));

            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.SECOND, 59);

            api.providerId = getLegendModule().getProviderIdAsString();

            api.addParam("dateEnd", isoDateFormat.format(calendar.getTime()));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Pages hold up to 100 slots; pageNo is one past the highest page the section has loaded.
        api.addParam("pageSize", 100);
        api.addParam("pageNo",section.lastLoadedIndex() + 1);
        api.fire();
    }

    /**
     * Shows items when there are any. When the list is empty, more pages may exist and the cap
     * allows, it starts another load instead. When the list is empty and nothing more can be
     * loaded, the view is left as it is.
     */
    private void setupRecycleView() {

        if((items == null || items.size() == 0) && !section.didLoadAllPages() && requestCount <= 15) {
            loadFromServer(section.index);
            return;
        }

        if (items != null && items.size() > 0) {

            scheduleListAdapter.setData(items);
            scheduleListAdapter.notifyDataSetChanged();
            flashMessage.hide(false);
            swipeRefreshLayout.setEnabled(false);

        }

    }

    private LegendModule getLegendModule(){
        return (LegendModule) getModule();
    }

    /**
     * Stores the shared day section and rebuilds items from the pages it already holds, so
     * earlier-loaded rows are ready without a new request.
     */
    public void setSection(LegendActivityDateSection section) {
        this.section = section;
        updateRows();
    }
}
