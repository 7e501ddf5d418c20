/*
 * Shows a bookable schedule of classes for one module, fetched from a server and shown as a
 * scrollable list with optional day tabs and a text search. On creation it fires a list request
 * and builds the day and month strip from the module's filter JSON. When a response arrives, the
 * listener stores the items and config and runs them through applyFilter into the list adapter. A
 * day tap in the strip, a search query or a pull-to-refresh re-runs either the filter or the
 * request. Tapping an item opens a detail screen, and returning from it may trigger a reload.
 */
package com.albelix.gsClass;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.adapter.GSMonthRecyclerViewAdapter;
import com.albelix.gsClass.adapter.ScheduleListAdapter;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSClassRequest;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSHeaderMonth;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.gsClass.modal.GSScheduleSection;
import com.albelix.gsClass.modal.GSTabSection;
import com.albelix.mfClass.adapter.MYStickyRecyclerHeadersDecoration;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Keeps the fetched items in list and the visible subset in filteredList, so changing the search
 * query only re-filters and never re-fetches.
 */
public class GSActivityScheduleList extends GSBaseActivity {

    public static final String GS_LIST_RESERVATION_ITEM_PARCEL_KEY = "GS_LIST_RESERVATION_ITEM_PARCEL_KEY";
    /**
     * Defaults to list layout, so the style stays LAYOUT_LIST when getModule returns null in
     * onCreate.
     */
    private int layoutStyle = LAYOUT_LIST;
    private static final int LAYOUT_TAB = 0;
    private static final int LAYOUT_LIST = 1;
    ScheduleListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView,monthScrollView;
    GSMonthRecyclerViewAdapter monthRecyclerViewAdapter;
    GSGlobalInfo config;

    private FlashMessage flashMessage;
    private SearchView searchView;
    public boolean isSearching = false;
    /**
     * Last horizontal and vertical scroll deltas reported by the month strip, overwritten on every
     * onScrolled call.
     */
    int monthScrollViewDx=0,monthScrollViewDy=0;
    private ArrayList<String> dates = new ArrayList<String>();
    private int selectedTabIndex = 0;
    /**
     * Per-day tab state keyed by day index; updateData checks a tab's pages here to choose between
     * re-filtering and fetching.
     */
    private HashMap<Integer, GSTabSection> tabSections = new HashMap<Integer, GSTabSection>();
    private ArrayList<GSScheduleSection> sections = new ArrayList<GSScheduleSection>();
    ArrayList<GSHeaderMonth> monthsNameArray = new ArrayList<GSHeaderMonth>();
    ArrayList<GSScheduleItem> list = new ArrayList<GSScheduleItem>();
    ArrayList<GSScheduleItem> filteredList = new ArrayList<GSScheduleItem>();
    /**
     * Null means no text filter; applyFilter then keeps every item.
     */
    private String queryString = null;
    /**
     * Read from the launching intent and sent with every list request as reservationId, even when
     * it is null.
     */
    private String reservationId;
    private boolean searchEnabled =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gs_schedule_list_activity);
        setTitle(getModule().getName());
        reservationId = getIntent().getStringExtra(GS_LIST_RESERVATION_ITEM_PARCEL_KEY);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);
        monthScrollView =findViewById(R.id.GSMonthScrollView);
        monthScrollView.setVisibility(View.VISIBLE);
        monthScrollView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        // A tap on the month strip only starts the refresh spinner and logs the position; the day
        // itself is selected through onClickCell.
        monthScrollView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                swipeRefreshLayout.setRefreshing(true);
                Log.d(String.valueOf(position),"posi");
            }
        }));
        monthScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dX, int dY) {
                super.onScrolled(recyclerView, dX, dY);
                monthScrollViewDx = dX;
                monthScrollViewDy = dY;
            }


        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new ScheduleListAdapter(this,getModule().getShowWaitListDetail());
        recyclerView.setAdapter(adapter);
        Module module = getModule();
        if (module != null) {
            // Any layout type other than "LIST" selects tab layout, which keeps the month strip
            // visible and makes loadFromServer send a day time range.
            if (module.getLayoutType().equals("LIST")) {
                layoutStyle = LAYOUT_LIST;
                monthScrollView.setVisibility(View.GONE);
                StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
                recyclerView.addItemDecoration(headersDecor);
            } else {
                layoutStyle = LAYOUT_TAB;
                monthScrollView.setVisibility(View.VISIBLE);
            }
        }


        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFromServer(true);
            }
        });

        // Posted so the spinner is started after the view is laid out; it is stopped again by the
        // request listener.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);
        // Opens the detail screen with the item, module and latest global config as parcels;
        // request code 23 is checked in onActivityResult.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                GSScheduleItem item = adapter.getItem(position);
                if(item!=null) {
                    Intent intent = new Intent(view.getContext(), GSActivityScheduleDetails.class);
                    intent.putExtra("GSScheduleItem.PARCEL_KEY", Parcels.wrap(GSScheduleItem.class, item));
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                    intent.putExtra("GSGlobalInfo.PARCEL_KEY", Parcels.wrap(GSGlobalInfo.class, config));
                    startActivityForResult(intent, 23);
                }
            }
        }));


        // Starts the first fetch before the date strip is built; when the selected tab has no
        // cached pages, updateDatePicker reaches updateData and fires a second request.
        loadFromServer(true);

        // Logs the user into the class service only when the shared config says the user id is not
        // yet synced.
        if(!Config.getInstance().isGSSyncUserId())
        {
            loginGs();
        }
        try {
            updateDatePicker();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

   /**
    * Builds one section per day from now to the end of the filter window, plus a month header
    * wherever the month changes, then rebuilds the strip and re-filters. Nothing happens when the
    * module has no filters, and malformed filter JSON is silently ignored.
    */
   public void updateDatePicker() throws JSONException {
        sections.clear();
        monthsNameArray.clear();
        Module module = getModule();
       if (module.getFilters() !=null){
            try {
                JSONObject mainObject = new JSONObject(module.getFilters());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String todaydateToString = sdf.format(new Date());
                Calendar calendar = Calendar.getInstance();
                Date today = new Date();
                calendar.setTime(today);
                try {
                    // Example: untilMidnightInDays 7 moves the end date 6 days ahead, so the
                    // window is today plus six more days. A missing key or a value of 1 or less
                    // adds nothing, and the window ends tonight.
                    int untilMidnightDays = mainObject.getInt("untilMidnightInDays") - 1;
                    if (untilMidnightDays > 0) {
                        calendar.add(Calendar.DAY_OF_MONTH, untilMidnightDays);
                    }
                } catch (JSONException exc) {
                    // not set.
                }
                // Pins the end to 23:59:59.000 on the chosen day in the device time zone before it
                // is formatted as UTC text.
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                String endDateToString = sdf.format(calendar.getTime());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                SimpleDateFormat dFormat = new SimpleDateFormat("dd");
                SimpleDateFormat dayformat = new SimpleDateFormat("E");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // Parsing both formatted strings back drops milliseconds from the current
                    // time, so the difference is measured in whole seconds.
                    Date currentDate = sdf.parse(todaydateToString);
                    Date endDate = sdf.parse(endDateToString);
                    long diff = endDate.getTime()-currentDate.getTime();
                    // The conversion truncates. From 10:00 today to 23:59:59 six days later is
                    // about 6.6 days, which gives 6, so the loop below runs 7 times, one per
                    // calendar day.
                    long TimeInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    Log.d(String.valueOf(TimeInDays),"Numberof Days");

                    String currentDayStr = dateFormat.format(currentDate);

                    SimpleDateFormat monthformat = new SimpleDateFormat("MMM");
                    monthformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentDate);
                    dates.add(sdf.format(currentDate));
                    String selectedMonthName="";

                    for (int i=0;i< TimeInDays+1 ; i++) {

                        GSScheduleSection sec = new GSScheduleSection();
                        // Each section carries the short weekday name, the two-digit day of month,
                        // the short month name and the Date itself for the strip adapter.
                        sec.day =dayformat.format(currentDate);
                        sec.date = dFormat.format(currentDate);
                        sec.month = monthformat.format(currentDate);
                        sec.actualDate = currentDate;
                        sections.add(sec);
                        // Copies the title of any item starting on this day into the section; when
                        // several match, the last one in list wins.
                        for(int j=0;j<list.size();j++) {

                            if (dateFormat.format(list.get(j).getStartTime()).equals(currentDayStr)) {
                                sec.title = list.get(j).getTitle();
                            }
                        }


                        // In list layout, a section whose classList is empty is dropped again
                        // right after being added.
                        if(layoutStyle==LAYOUT_LIST && sec.classList.size()==0){
                            sections.remove(sections.size()-1);
                        }
                        // Advances one calendar day and refreshes the comparison string used for
                        // matching item start dates on the next pass.
                        cal.add(Calendar.DAY_OF_YEAR, 1);
                        currentDate = cal.getTime();
                        currentDayStr = dateFormat.format(currentDate);
                        String monthName = sec.month;
                        // Adds a header at loop index i whenever the month name differs from the
                        // previous day's. Example: Jan 30, Jan 31, Feb 1 gives Jan at 0 and Feb at
                        // 2.
                        if(selectedMonthName == "" || !selectedMonthName.equals(monthName)){
                            GSHeaderMonth headerMonth = new GSHeaderMonth();
                            headerMonth.title =monthName;
                            headerMonth.index = i;
                            monthsNameArray.add(headerMonth);
                            selectedMonthName = monthName;
                        }
                    }
                    // Both calls run only after the whole range is built, so the strip adapter and
                    // the list never see a half-filled sections list.
                    initRecyclerView();
                    applyFilter();

                } catch (ParseException e) {
                    e.printStackTrace();
                }


            } catch (JSONException exc) {

            }
        }


    }

    /**
     * Creates a new horizontal adapter over the shared sections and monthsNameArray, marking
     * selectedTabIndex as chosen, with sticky month headers.
     */
    public void initRecyclerView() {

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        monthScrollView.setLayoutManager(horizontalLayoutManagaer);
        monthRecyclerViewAdapter = new GSMonthRecyclerViewAdapter(sections, monthsNameArray,selectedTabIndex,GSActivityScheduleList.this);
        monthScrollView.setAdapter(monthRecyclerViewAdapter);
        MYStickyRecyclerHeadersDecoration headersDecor = new MYStickyRecyclerHeadersDecoration(monthRecyclerViewAdapter);
        // Each call adds another header decoration to the month strip.
        monthScrollView.addItemDecoration(headersDecor);
        updateData();

    }

    /**
     * Re-filters the items already held when the selected tab has cached pages; otherwise it
     * requests that day's range from the server.
     */
    private void updateData() {
        GSTabSection tab = getTabForIndex(selectedTabIndex);
        if (tab != null && tab.pages.size() > 0) {
            /*
                we have some data already.
                just filter and set.
            */
            applyFilter();
        } else {
            /*
                Download data from server
             */
            loadFromServer(true);
        }
    }

    /**
     * Called by the month strip adapter when a day cell is tapped. It hides the list until
     * applyFilter shows it again, scrolls back to the top, and loads data for the new day index.
     */
    public void onClickCell(int index) {

        if(flashMessage!=null){
            flashMessage.hide(false);
        }
        recyclerView.setVisibility(View.GONE);
        selectedTabIndex =index;
        if (adapter.getItemCount() > 0) {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        monthRecyclerViewAdapter.setSelected_row_index(selectedTabIndex);
        // Clears the loading flag of the newly selected tab, if one exists, before updateData
        // decides whether to fetch.
        setTabLoading(false);
        updateData();
    }

    private void setTabLoading(boolean loading) {
        GSTabSection tab = getTabForIndex(selectedTabIndex);
        if (tab != null) {
            tab.isLoading = loading;
        }
    }

    /**
     * Returns null when no tab state exists for the index, which updateData treats the same as a
     * tab without pages.
     */
    private GSTabSection getTabForIndex(int index) {
        GSTabSection tab = tabSections.get(index);
        if(tab!=null) {
            return tab;
        }
        return null;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,
                resultCode, data);
         // Reloads only for the detail screen's request code and only when the bus flag says
         // bookings changed; the success handler resets that flag.
         if(requestCode == 23 && GSBus.getInstance().isNeedToUpdateBookingsList()) {
             swipeRefreshLayout.setRefreshing(true);
             loadFromServer(true);
        }
    }




    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates a menu that also holds a login item, which onPrepareOptionsMenu always hides.
        getMenuInflater().inflate(R.menu.mf_login_button_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        LinearLayout linearLayout = (LinearLayout)
                searchView.findViewById(androidx.appcompat.R.id.search_bar);
        linearLayout.setLayoutTransition(new LayoutTransition());
        if (searchView != null) {
            // Define the listener
            searchView.setOnQueryTextListener(queryListener);
            menu.findItem(R.id.search).setVisible(true);
        }
        // Tints the query text, hint, search icon and clear icon with the theme contrast color so
        // they show on the theme-colored background.
        int textColor = MFStyle.getInstance().getThemeContrastColor();
        SearchView.SearchAutoComplete txtSearch = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        txtSearch.setTextColor(textColor);
        searchView.setQueryHint("Search Here");

        txtSearch.setHintTextColor(textColor);
        searchView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIcon .setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ImageView clearIcon = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        clearIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        // isSearching stops the success handler from invalidating the menu, so a refresh does not
        // collapse an open search box.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearching = true;
            }
        });
        // Clears the query but returns false, so the SearchView still performs its default close
        // behavior.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                isSearching = false;
                queryString = null;
                return false;

            }
        });
        return true;
    }
    /**
     * Filters on every keystroke; an empty query is stored as null, so clearing the box shows all
     * items again.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            isSearching = true;

            if(TextUtils.isEmpty(newText)){
                queryString=null;
            }
            else {
                queryString=newText;
            }
            applyFilter();
            return false;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            queryString =query;
            isSearching=true;
            applyFilter();
            searchView.clearFocus();
            return false;
        }
    };
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.login).setVisible(false);
        MenuItem m = menu.findItem(R.id.search);
        if (searchEnabled) {
            m.setVisible(true);
        } else {
            m.setVisible(false);
        }

        updateMenuColor(menu);
        return true;
    }


     /**
      * Builds and fires the class list request. In tab layout it also sends a fromUTC and toUTC
      * window in epoch seconds. The refresh argument is not read.
      */
     private void loadFromServer(boolean refresh) {
        GSClassRequest request = new GSClassRequest(listener);
        // A module with no param1 sends an empty scopeIds value rather than leaving the parameter
        // out.
        if (getModule().getParam1()==null){
            request.addParam("scopeIds","");
        }else{
            request.addParam("scopeIds",getModule().getParam1());
        }

        if (layoutStyle == LAYOUT_TAB) {
            final int millisInDay = 86400000;
            Long now = new Date().getTime();
            // set time to midnight.
            Date today = new Date(now - ((now + TimeZone.getDefault().getOffset(now)) % millisInDay));
            Date endOfDay = new Date(today.getTime() + millisInDay - 1);

            long endOftodayEpoch = endOfDay.getTime() / 1000;
            long nowTimeEpoch = now / 1000;

            // Day 0 covers the window from the current moment to the end of today, so classes that
            // already started today are not requested.
            long fromUTC = nowTimeEpoch;
            long toUTC = endOftodayEpoch;

            if (selectedTabIndex != 0) {
                // it is tomorrow or onward
                Date startOfSelectedDay = new Date(today.getTime() + (selectedTabIndex * 24L * 60 * 60 * 1000));
                Date endOfSelectedDay = new Date(today.getTime() + ((selectedTabIndex + 1) * 24L * 60 * 60 * 1000) - 1);
                fromUTC = startOfSelectedDay.getTime() / 1000;
                toUTC = endOfSelectedDay.getTime() / 1000;
            }
            request.addParam("fromUTC", fromUTC);
            request.addParam("toUTC", toUTC);
        }
        request.addParam("reservationId", reservationId);
        request.addParam("globalInfo", "1");
        request.providerId = getModule().getProviderIdAsString();
        // Marks the selected tab as loading, if tab state exists for it, before the request goes
        // out.
        setTabLoading(true);
        request.fire();
    }

    /**
     * Both callbacks hop to the UI thread because they update views, the adapter and the options
     * menu.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<GSClassRequest>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final GSClassRequest response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces the whole item list and global config with the response; the search
                    // filter is then re-applied to the new items.
                    list = response.list;
                    config = response.config;
                    if(list.size()>0) {
                        searchEnabled = true;
                    }else{
                        searchEnabled = false;
                    }

                    if(!isSearching) {
                        invalidateOptionsMenu();
                    }
                    applyFilter();
                    swipeRefreshLayout.setRefreshing(false);


                    // Reports a successful list load with the module id and scope id.
                    final GSLogApi gsLogApi = new GSLogApi(null, GSErrorLog.GSActivityLogTypes.LIST_SUCCESS);
                    if (getModule() != null) {
                        gsLogApi.addParam("mod", getModule().getId());
                    }
                    gsLogApi.addParam("scopeId", getModule().getParam1());
                    gsLogApi.fire();


                    // Shows the empty-schedule message when nothing came back. applyFilter returns
                    // early on an empty list, so it does not change the flash message in that
                    // case.
                    if(list==null || list.size()==0){
                        flashMessage.setTitleText(getString(R.string.GS_LIST_MSGTITLE_EMPTY));
                        flashMessage.setSubTitleText(getString(R.string.GS_LIST_MSG_EMPTY));
                        flashMessage.hideButton();
                        flashMessage.present();

                    }

                    // Clears the bookings-changed flag so a later return from the detail screen
                    // does not reload again unless it is set anew.
                    GSBus.getInstance().setNeedToUpdateBookingsList(false);

                    // Sends a success event to the event log with HTTP status 200 and no source
                    // id.
                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_CLASS_LIST_SUCCESS.getValue());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.addApiParam("success", true);
                    eventLog.addApiParam("httpStatus", 200);
                    eventLog.save();
                    eventLog.submit();
                }
            });

        }

        @Override
        public void onErrorResponse( final BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the adapter and hides search before deciding how to handle the error.
                    adapter.setData(null);
                    searchEnabled =false;
                    // An authentication error retries at once without showing a message.
                    if (error.getCode() == MFResponseError.AUTHENTICATION_ERROR) {
                        loadFromServer(true);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        // A no-data-found error gets no retry button; any other error gets a retry
                        // button that restarts the spinner and the request.
                        if (error.getCode() != MFResponseError.MF_RESPONSE_NO_DATA_FOUND) {
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    loadFromServer(true);
                                    flashMessage.hide(true);
                                }
                            });
                        }
                        flashMessage.present();

                        // Resets the search state and rebuilds the menu so the now-disabled search
                        // item is hidden.
                        isSearching = false;
                        queryString=null;
                        invalidateOptionsMenu();
                    }

                    // Logs the failure with its description, the request URL and the scope id.
                    GSLogApi gsLogApi = new GSLogApi(null, GSErrorLog.GSActivityLogTypes.LIST_ERROR);
                    Module module = getModule();
                    gsLogApi.addParam("err", error.getDescription());
                    gsLogApi.addParam("rURL", request.getUrl());
                    gsLogApi.addParam("scopeId", getModule().getParam1());
                    if (module != null) {
                        gsLogApi.addParam("mod", getModule().getId());
                    }
                    gsLogApi.fire();

                    // Attaches the error to the event log entry, then saves and submits it as a
                    // failure event.
                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.setApiError(error);
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_CLASS_LIST_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    /**
     * Copies into filteredList the items whose search index contains the query,
     * case-insensitively, then shows either the list or a no-results message. With no items at all
     * it returns at once, leaving the adapter, flash message and list visibility unchanged.
     */
    private void applyFilter() {
        if (list.size() == 0) {
            return;
        }
        filteredList.clear();
        for (GSScheduleItem item : list) {
            if (queryString != null) {
                if (queryString.length() > 0) {
                    // matches requires the whole string to match, hence the .* on both sides;
                    // Pattern.quote makes characters such as "." or "(" in the query literal.
                    // Example: "yoga" matches "Morning Yoga Flow".
                    String regex = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                    if (!item.getSearchIndex().matches(regex)) {
                        continue;
                    }
                }
            }
            filteredList.add(item);
        }
        if(filteredList.size()==0)
        {
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText("");
            flashMessage.hideButton();
            flashMessage.present();
        }else{
            flashMessage.hide(true);

        }
        // Hands the shared filteredList to the adapter and makes the list visible again after
        // onClickCell hid it.
        adapter.setData(filteredList);
        recyclerView.setVisibility(View.VISIBLE);
    }

}
