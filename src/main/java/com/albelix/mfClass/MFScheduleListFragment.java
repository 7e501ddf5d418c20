/*
 * newInstance packs a page's settings into the fragment arguments, and onCreate unpacks them. A
 * list passed in is shown without a server call. Otherwise the list is fetched by MFClassRequest,
 * and it is fetched again on pull, on retry and on a result for request code 23. The request uses
 * the event-type URL, or the module's filters plus, in the tabbed layout, one day's date range.
 * Each fetched list replaces the stored one and is reported to a hosting activity that implements
 * UpdateClassList. showList then filters the stored list by the current search text, which arrives
 * from the shared searchEnabledObserver for as long as the view exists.
 */
package com.albelix.mfClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.mfClass.adapter.MFScheduleListAdapter;
import com.albelix.mfClass.api.MFClassRequest;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.module.MFBookingModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * One page of the MF schedule: the classes of one day (tabbed layout) or of the whole period
 * (list layout, event-type link), from POST events (GET with the link's parameters for an event
 * type), filtered by the search text; pull to refresh.
 */
public class MFScheduleListFragment extends Fragment {

    /**
     * A hosting activity that implements this interface receives every list freshly loaded from
     * the server, together with this page's position.
     */
    public interface UpdateClassList {
        void didUpdateClassList(Boolean searchEnabled, Boolean isLoginEnabled, ArrayList<MFScheduleItem> list, Integer currentIndex);
    }

    public Integer sourceTypeValue;
    private int position, layoutStyle;
    private String eventTypeUrl, timezone;
    private boolean isFromEventTypeDetail;
    private MFBookingModule module;
    /**
     * This holds the unfiltered list; showList derives the shown subset from it each time.
     */
    private ArrayList<MFScheduleItem> list = new ArrayList<>();
    /**
     * An empty query means no filtering.
     */
    private String query = "";
    private MFScheduleListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    private Disposable searchSubscription;

    public static MFScheduleListFragment newInstance(int position, int layoutStyle, String eventTypeUrl, String timezone,
                                                     Boolean isFromEventTypeDetail, MFBookingModule module,
                                                     ArrayList<MFScheduleItem> list) {
        MFScheduleListFragment fragment = new MFScheduleListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("layoutStyle", layoutStyle);
        args.putString("eventTypeUrl", eventTypeUrl);
        args.putString("timezone", timezone);
        args.putBoolean("isFromEventTypeDetail", isFromEventTypeDetail);
        args.putParcelable(MFBookingModule.PARCEL_KEY, Parcels.wrap(MFBookingModule.class, module));
        // The list is optional; onCreate uses containsKey to tell whether one was given.
        if (list != null) args.putParcelable("list", Parcels.wrap(list));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        position = args.getInt("position");
        layoutStyle = args.getInt("layoutStyle");
        eventTypeUrl = args.getString("eventTypeUrl");
        timezone = args.getString("timezone");
        isFromEventTypeDetail = args.getBoolean("isFromEventTypeDetail");
        module = Parcels.unwrap(args.getParcelable(MFBookingModule.PARCEL_KEY));
        // Without a list argument, the empty list stays in place and onViewCreated loads from the
        // server.
        if (args.containsKey("list")) list = Parcels.unwrap(args.getParcelable("list"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mf_schedule_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flashMessage = view.findViewById(R.id.flash_message);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MFScheduleListAdapter(getActivity(), module);
        adapter.timezone = timezone;
        adapter.isFromEventTypeDetail = isFromEventTypeDetail;
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        ((MFBookingsBaseActivity) getActivity()).updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::loadFromServer);
        // Every search text emitted while the view exists refilters the current list without a
        // server call; onDestroyView disposes the subscription.
        searchSubscription = Config.getInstance().searchEnabledObserver.subscribe(text -> {
            query = text;
            showList();
        });
        // A non-empty list passed in is shown as it is, while an absent or empty one triggers a
        // fetch.
        if (list != null && !list.isEmpty()) showList();
        else loadFromServer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchSubscription.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 23 reloads the page whatever its result code; the null check
        // skips it before the view has been created.
        if (requestCode == 23 && swipeRefreshLayout != null) loadFromServer();
    }

    private void loadFromServer() {
        swipeRefreshLayout.setRefreshing(true);
        MFClassRequest request = new MFClassRequest(new SLApiClient.ResultListener<MFClassRequest>() {
            @Override
            public void onSuccessResponse(SLApiClient request, MFClassRequest response) {
                runOnUiThread(() -> {
                    // A success replaces the whole unfiltered list, and the host is told with
                    // searchEnabled true, isLoginEnabled false and this page's position.
                    list = response.list;
                    if (getActivity() instanceof UpdateClassList) {
                        ((UpdateClassList) getActivity()).didUpdateClassList(true, false, list, position);
                    }
                    showList();
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                    // The retry button hides the message and starts a fresh load.
                    flashMessage.setOnButtonClickListener(sender -> {
                        sender.hide(true);
                        loadFromServer();
                    });
                    flashMessage.present();
                });
            }
        });
        // Event-type pages send only the link's URL; module filters and date ranges are not added
        // to them.
        if (isFromEventTypeDetail) {
            request.setFromEventType(true);
            request.setEventTypeUrl(eventTypeUrl);
        } else {
            addFilters(request);
        }
        request.fire();
    }

    private void addFilters(MFClassRequest request) {
        try {
            // The module's filter string is parsed as a JSON object, and each top-level key
            // becomes a body parameter; if parsing fails, no filters are sent but the date range
            // below is still added.
            JSONObject filters = new JSONObject(module.getFilters());
            for (Iterator<String> keys = filters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.addBodyParam(key, filters.get(key));
            }
        } catch (Exception ignored) {
        }
        // Only the tabbed layout sends a date range; the list layout asks for the whole period.
        if (layoutStyle == MFActivityScheduleList.LAYOUT_STYLE_TAB) {
            // Days are counted in the module's timezone when it has one and in the device's
            // timezone otherwise.
            TimeZone zone = module.timezone != null ? TimeZone.getTimeZone(module.timezone) : TimeZone.getDefault();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            format.setTimeZone(zone);
            Calendar day = Calendar.getInstance(zone);
            // Position is the offset in days from today: page 0 starts at the current time, later
            // pages at midnight. At 15:20, position 0 covers 15:20 to 23:59:59 today, and position
            // 2 covers 00:00:00 to 23:59:59 two days later.
            day.add(Calendar.DAY_OF_YEAR, position);
            if (position > 0) {
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
            }
            request.addBodyParam("dateFrom", format.format(day.getTime()));
            day.set(Calendar.HOUR_OF_DAY, 23);
            day.set(Calendar.MINUTE, 59);
            day.set(Calendar.SECOND, 59);
            request.addBodyParam("dateTo", format.format(day.getTime()));
        }
    }

    private void showList() {
        // There is nothing to fill before onViewCreated has created the adapter.
        if (adapter == null) return;
        swipeRefreshLayout.setRefreshing(false);
        ArrayList<MFScheduleItem> shown = new ArrayList<>();
        for (MFScheduleItem item : list) {
            // The match is a case-insensitive substring test against each item's search index.
            if (query.isEmpty() || item.getSearchIndex().toLowerCase().contains(query.toLowerCase())) shown.add(item);
        }
        adapter.setData(shown);
        if (shown.isEmpty()) {
            // The title differs between a page with no classes and a search with no match; the
            // subtitle is the same for both.
            flashMessage.setTitleText(getString(query.isEmpty() ? R.string.mf_list_msg_empty_title : R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText(getString(R.string.mf_list_msg_empty));
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            flashMessage.hide(false);
        }
    }

    /**
     * The runnable is posted only while there is an activity and runs only if the fragment is
     * still added, so callbacks arriving after it detaches are dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            if (isAdded()) runnable.run();
        });
    }
}
