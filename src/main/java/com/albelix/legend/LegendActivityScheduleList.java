/*
 * Shows a module's class schedule as a paged list, filterable by availability and search text.
 * Depending on the module's layout type it is either one day per tab, picked from a horizontal
 * strip of day cells, or one flat list with sticky headers. loadFromServer requests a page for the
 * selected tab, and the shared listener stores the reply in that tab's TabSection, keyed by the
 * tab index carried in the request's RequestTag. applyFilter then flattens the selected tab's
 * pages in page order, applies the toggle and query, and hands the result to the list adapter.
 * Refresh, infinite scroll, login and return from the details screen all call loadFromServer,
 * which the selected tab's isLoading flag guards.
 */
package com.albelix.legend;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.legend.adapter.CustomLoadingListItemCreator;
import com.albelix.legend.adapter.LegendClassListAdapter;
import com.albelix.legend.adapter.LegendMonthRecycleViewAdapter;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendClassRequest;
import com.albelix.legend.modal.LegendHeaderMonth;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.LegendScheduleSection;
import com.albelix.mfClass.adapter.MYStickyRecyclerHeadersDecoration;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFBus;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.paginate.Paginate;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class LegendActivityScheduleList extends LegendBaseActivity {



     public static final String GS_LIST_RESERVATION_ITEM_PARCEL_KEY = "GS_LIST_RESERVATION_ITEM_PARCEL_KEY";

    RecyclerView recyclerView,monthScrollView;
    LegendClassListAdapter adapter;
    LegendMonthRecycleViewAdapter monthRecyclerViewAdapter;

    ExtendedFloatingActionButton floating_action_button_toggle;
    private FlashMessage flashMessage;
    private Paginate paginate;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Defaults to the tab layout. onCreate switches it to LAYOUT_LIST when the module's layout
     * type is "LIST". loadFromServer uses it to request either the whole date range or a single
     * day.
     */
    private int layoutStyle=LAYOUT_TAB;
    private static final int LAYOUT_TAB=0;
    private static final int LAYOUT_LIST=1;

    ArrayList<LegendScheduleItem> list=new ArrayList<>();

    ArrayList<LegendScheduleItem> filteredList=new ArrayList<>();

    Boolean isExtended=false;

    public static final int LEGEND_LIMIT_FOR_MAX_PAGE_ITEMS = 100;
    /**
     * Sent as pageSize on every request, so each stored page holds at most this many items.
     */
    private int kPageLimit = LEGEND_LIMIT_FOR_MAX_PAGE_ITEMS;
    private int kPageNumber = 0;
    /**
     * A null value means no text filter. onQueryTextChange maps empty text to null, so both cases
     * skip the regex in applyFilter.
     */
    private String queryString = null;

    /**
     * Read by onPrepareOptionsMenu to show or hide the search item. applyFilter sets it from the
     * selected tab's unfiltered record count, and onErrorResponse clears it.
     */
    private boolean searchEnabled = false;
    private boolean showAvailableClassesOnly = false;
    /**
     * Counts loadFromServer calls since the last reset. It is reset to 0 on every successful
     * response and on an error that arrives while rows are already shown.
     */
    private int retryCount=0;
    private SearchView searchView;

    int monthScrollViewDx=0, monthScrollViewDy=0;

    private ArrayList<String> dates = new ArrayList<>();
    /**
     * One section per day in the window built by updateDatePicker, shared with the month strip
     * adapter.
     */
    private  ArrayList<LegendScheduleSection> sections = new ArrayList<>();

    /**
     * One header per month change in the day window, each holding the offset of that month's first
     * day.
     */
    ArrayList<LegendHeaderMonth> monthsNameArray=new ArrayList<>();

    /**
     * In the tab layout this is the day offset from today (0 is today). It is the key into
     * tabSections and the day count for dateFrom and dateEnd in loadFromServer.
     */
    private int selectedTabIndex = 0;

    /**
     * Tabs are created lazily by getTabForIndex(index, true) and hold each tab's pages keyed by
     * page number, the server's total, and the loading and last-page flags.
     */
    private HashMap<Integer, TabSection> tabSections = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_schedule_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
         recyclerView =  findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);

        floating_action_button_toggle =  findViewById(R.id.floating_action_button_toggle);
        floating_action_button_toggle.setText(R.string.mf_Show_available_only);
        floating_action_button_toggle.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        // A single empty state spec matches every view state, so each ColorStateList below acts as
        // one fixed color.
        int[][] states = new int[][]{
                new int[]{} // default state
        };

// An array of colors that we want to set to
// the tint color
        int[] tintColors = new int[]{


                MFStyle.getInstance().getThemeColor()

        };
        ColorStateList colorStateList = new ColorStateList(states,tintColors);
        floating_action_button_toggle.setBackgroundTintList(colorStateList);
        int[] iconColors = new int[]{

                MFStyle.getInstance().getThemeContrastColor()
        };
        colorStateList = new ColorStateList(states,iconColors);
        floating_action_button_toggle.setIconTint(colorStateList);
        floating_action_button_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Only re-filters the rows already loaded; no request is made. The label shows the
               // mode the next tap will switch to.
               showAvailableClassesOnly = !showAvailableClassesOnly;
                if (showAvailableClassesOnly) {
                    floating_action_button_toggle.setText(R.string.mf_Show_all);

                }
                else {
                    floating_action_button_toggle.setText(R.string.mf_Show_available_only);
                }
                applyFilter();
            }
        });
        monthScrollView=  findViewById(R.id.monthScrollView);
        monthScrollView.setVisibility(View.GONE);
        monthScrollView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        // Taps on the strip only log the position here; within this class the selected tab changes
        // only in onClickCell.
        monthScrollView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(String.valueOf(position),"posi");

            }
        }));
        monthScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                monthScrollViewDx = dx;
                monthScrollViewDy = dy;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
         adapter = new LegendClassListAdapter(this);
         // The wait-list detail flag is passed only when getLegendModule returns a module;
         // otherwise the adapter keeps its own default.
         if (getLegendModule() != null) {
             adapter.setShowWaitDetail(getLegendModule().getShowWaitListDetail());
         }
         recyclerView.setAdapter(adapter);


        LegendModule module = (LegendModule)getModule();

        // The comparison with "LIST" is case-sensitive. Any other value selects the tab layout and
        // shows the strip. With no module, layoutStyle stays LAYOUT_TAB while the strip stays
        // hidden from the call above.
        if(module != null) {
            if(module.getLayoutType().equals("LIST")) {
                layoutStyle=LAYOUT_LIST;
                monthScrollView.setVisibility(View.GONE);
                // Sticky day headers on the main list are used only in the list layout; the tab
                // layout shows one day at a time.
                StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
                recyclerView.addItemDecoration(headersDecor);
            }
            else{
                layoutStyle=LAYOUT_TAB;
                monthScrollView.setVisibility(View.VISIBLE);
            }
        }

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 // Paging is turned off first so Paginate does not fire onLoadMore while the
                 // selected tab is being reset. loadFromServer turns it back on after firing the
                 // new request. Only the selected tab is reset; other tabs keep their cached
                 // pages.
                 paginate.setHasMoreDataToLoad(false);
                 kPageNumber = 1;
                 resetTabForIndex(selectedTabIndex);
                 loadFromServer(getNextPageForCurrentTab());
            }
        });
        updateRefreshColor(swipeRefreshLayout);


         flashMessage = findViewById(R.id.flash_message);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions without an item are ignored.
                LegendScheduleItem item = adapter.getItem(position);
                if(item != null) {
                    Intent intent = new Intent(view.getContext(), LegendActivityScheduleDetails.class);
                    intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, item));
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, getModule()));
                    // Request code 23 is one of the two codes onActivityResult checks before
                    // refreshing the cart and possibly reloading the list.
                    startActivityForResult(intent, 23);
                }
            }
        }));


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The callbacks tie infinite scroll to the selected tab's TabSection. isLoading reads its
        // loading flag and hasLoadedAllItems reads didLoadLastPage, and both create the section if
        // it is missing.
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                kPageNumber = kPageNumber + 1;
                loadFromServer(getNextPageForCurrentTab());
            }
            @Override

            public boolean isLoading() {
                return getTabLoading();
            }

            @Override
            public boolean hasLoadedAllItems() {
                getLastPageisLoaded(selectedTabIndex);
                return getLastPageisLoaded(selectedTabIndex);
            }
        };

        // Drops any earlier binding before a new one is attached to recyclerView.
        if (paginate != null) {
            paginate.unbind();
        }
        // onLoadMore fires when the user scrolls within two items of the end, and a loading row
        // from CustomLoadingListItemCreator is appended meanwhile.
        paginate =
                Paginate.with(recyclerView, callbacks)
                        .setLoadingTriggerThreshold(2)
                        .addLoadingListItem(true)
                        .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                        .build();
        // Builds the day strip. Through initRecyclerView and updateData this also starts the first
        // load for the selected tab.
        updateDatePicker();

    }
    public void updateDatePicker(){

        // The strip is rebuilt from scratch on every call.
        sections.clear();
        monthsNameArray.clear();
        LegendModule module = (LegendModule)getModule();
        if (module.getFilters() != null) {
            try {
                JSONObject jsonObject = new JSONObject(module.getFilters());
                // Timestamps use UTC with a literal trailing Z, and this format both writes and
                // re-parses the range bounds below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateFrom = simpleDateFormat.format(new Date());
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                try {
                    // getInt throws when untilMidnightInDays is missing or not a number. The catch
                    // then leaves the end on today, and so does a value of 0 or less.
                    if (jsonObject.getInt("untilMidnightInDays") > 0){
                        now.add(Calendar.DATE, jsonObject.getInt("untilMidnightInDays"));
                    }
                } catch (JSONException e) {
                }
                // Moves the end to 23:59:59.000 in the device's time zone on the last day of the
                // window.
                now.set(Calendar.MILLISECOND, 0);
                now.set(Calendar.SECOND, 59);
                now.set(Calendar.MINUTE, 59);
                now.set(Calendar.HOUR_OF_DAY, 23);
                String dateEnd = simpleDateFormat.format(now.getTime());

                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat dtf = new SimpleDateFormat("dd");
                SimpleDateFormat dayFormat = new SimpleDateFormat("E");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {

                    Date currentDate =  simpleDateFormat.parse(dateFrom);
                    Date endDate =  simpleDateFormat.parse(dateEnd);

                    // TimeUnit.DAYS.convert truncates. At 10:00 with untilMidnightInDays = 6, the
                    // gap is 6 days 13:59:59, so diffDay is 6 and the loop builds 7 days, today
                    // included. Without the key the gap is under a day and only today is built.
                    long diff = endDate.getTime() - currentDate.getTime();
                    long diffDay = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    Log.d(String.valueOf(diffDay),"Numberof Days");
                    Date startDateRef= currentDate;
                    String compareData= dateFormat.format(currentDate);
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM");
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Calendar c = Calendar.getInstance();
                    c.setTime(startDateRef);
                    String previous="";
                    dates.add(simpleDateFormat.format(startDateRef));
                    for (int i=0; i < diffDay+1; i++)
                    {
                        LegendScheduleSection section = new LegendScheduleSection();
                        section.day = dayFormat.format(currentDate);
                        section.date = dtf.format(currentDate);
                        section.month = formatter.format(currentDate);
                        section.actualDate = currentDate;
                        sections.add(section);
                        // Copies the title of an item in list that starts on this section's day
                        // (compared as dd-MM-yy in UTC). If several items match, the last one
                        // wins.
                        for (int j=0; j< list.size(); j++) {
                            if (dateFormat.format(list.get(j).getStartTime()).equals(compareData)) {
                                section.title = list.get(j).getTitle();
                                continue;
                            }
                        }
                        // In the list layout, day sections whose classList is empty are removed
                        // again, so only days with classes remain.
                        if (layoutStyle == LAYOUT_LIST) {
                            if(section.classList.size() == 0) {
                                sections.remove(sections.size() - 1);
                            }
                            
                        }

                        // c started at the current instant, so every following day keeps today's
                        // time of day in actualDate.
                        c.add(Calendar.DAY_OF_YEAR, 1);

                        currentDate = c.getTime();
                        compareData = dateFormat.format(currentDate);
                        String dateName = section.month;
                        // A header is added whenever the month name changes, holding the loop
                        // index of its first day. Starting on Jan 30 with 4 days gives "Jan" at 0
                        // and "Feb" at 2.
                        if (previous=="" || !previous.equals(dateName)) {
                            LegendHeaderMonth dateHeader = new LegendHeaderMonth();
                            dateHeader.title=dateName;
                            dateHeader.index = i;
                            monthsNameArray.add(dateHeader);
                            previous= dateName;
                        }
                    }

                    // Runs only after the whole window is built, because the strip adapter
                    // receives the finished sections and month lists.
                    initRecyclerView();
                    applyFilter();
                } catch (ParseException exception) {
                    exception.printStackTrace();
                }


            } catch (JSONException jsonException) {
            }

        }
    }
    /**
     * Binds the horizontal strip, with sticky month headers, to the sections built in
     * updateDatePicker and highlights selectedTabIndex. updateData then shows cached rows or
     * fetches the first page.
     */
    public void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        monthScrollView.setLayoutManager(layoutManager);
        monthRecyclerViewAdapter = new LegendMonthRecycleViewAdapter(sections, monthsNameArray,selectedTabIndex,LegendActivityScheduleList.this);
        monthScrollView.setAdapter(monthRecyclerViewAdapter);
        MYStickyRecyclerHeadersDecoration headersDecor = new MYStickyRecyclerHeadersDecoration(monthRecyclerViewAdapter);
        monthScrollView.addItemDecoration(headersDecor);
        updateData();
    }
    /**
     * selectedTabIndex is set first, so the later calls act on the newly chosen day. Clearing its
     * loading flag lets updateData request it even if an earlier request for that day is still
     * outstanding. Replies for the previous day are still stored under their own tab but are not
     * shown.
     */
    public void onClickCell(int index){
        selectedTabIndex = index;
            if (adapter.getItemCount()>0)
            recyclerView.getLayoutManager().scrollToPosition(0);
            monthRecyclerViewAdapter.setSelected_row_index(selectedTabIndex);
            this.setTabLoading(false);
            updateData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning, the cart is always refreshed. The selected tab's last loaded page is
        // refetched only when MFBus flags bookings as changed; the success handler clears that
        // flag. The new reply replaces that page entry in pages rather than adding to it.
        if (requestCode == 23 || requestCode == 32) {
            updateCart();
            if (MFBus.getInstance().isNeedToUpdateLegendBookingsList()) {
                swipeRefreshLayout.setRefreshing(true);
                paginate.setHasMoreDataToLoad(false);
                TabSection section = getTabForIndex(selectedTabIndex);
                // Clears the loading flag so the guard at the top of loadFromServer does not drop
                // this reload.
                setTabLoading(false);
                loadFromServer(section.lastLoadedPage);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.legend_login_menu, menu);
        LinearLayout linearLayout  = (LinearLayout)
                ((androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView())
                        .findViewById(androidx.appcompat.R.id.search_bar);
        // Animates the search bar's internal layout as it expands and collapses.
        linearLayout.setLayoutTransition(new LayoutTransition());
            searchView  = (SearchView) menu.findItem(R.id.search).getActionView();
            if (searchView != null) {

                searchView.setOnQueryTextListener(queryListener);
                menu.findItem(R.id.search).setVisible(true);
            }
            int textColor = MFStyle.getInstance().getThemeContrastColor();
            SearchView.SearchAutoComplete searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchEditText.setTextColor(textColor);
            searchView.setQueryHint("Search Here");

            searchEditText.setHintTextColor(textColor);
            searchView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
            ImageView searchIconImageView = searchView.findViewById(androidx.appcompat.R.id.search_button);
            searchIconImageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

            ImageView closebtn = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            closebtn.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While searching, responses skip invalidateOptionsMenu. That call would run
                // onCreateOptionsMenu again and replace the SearchView the user is typing in.
                isSearching = true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchCloseAction();
                // Returning false keeps SearchView's default close behavior of clearing the text
                // and collapsing.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }



    /**
     * Resets the text filter and rebuilds the menu, so onPrepareOptionsMenu re-evaluates the
     * search item's visibility.
     */
    private void searchCloseAction() {
        isSearching = false;
        queryString = null;
        invalidateOptionsMenu();
    }

    /**
     * Filtering happens on every keystroke against the rows already loaded, so searching never
     * makes a request.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {

            isSearching = true;
            if (TextUtils.isEmpty(newText)) {
                queryString = null;
            } else {
                queryString = newText;
            }
            applyFilter();

            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            queryString = query;
            isSearching = true;
            applyFilter();
            // Clearing focus dismisses the soft keyboard after a submit; the list is already
            // filtered by then.
            searchView.clearFocus();


            return false;
        }
    };
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.search);

            // The search item appears only once the selected tab has loaded at least one record.
            if (searchEnabled) {
                search.setVisible(true);
            } else {
                search.setVisible(false);
            }


        updateMenuColor(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The home button closes the screen and the login item starts the login flow; every item
        // still reaches the superclass handler.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            case R.id.login:
                callLogin();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages are 1-based. With no TabSection yet the first page is 1; after page 2 has been stored
     * the next is 3.
     */
    private int getNextPageForCurrentTab() {
        TabSection section = getTabForIndex(selectedTabIndex);
        if (section != null) {
            return section.lastLoadedPage + 1;
        }
        return 1;
    }

    /**
     * Unlike the one-argument overload, this creates and registers an empty TabSection when none
     * exists, so the result is non-null whenever createIfNotExist is true.
     */
    private TabSection getTabForIndex(int index, boolean createIfNotExist) {
        TabSection section = getTabForIndex(index);
        if (section != null) {
            return section;
        }
        if (createIfNotExist) {
            section = new TabSection();
            this.tabSections.put(index, section);
        }
        return section;
    }
    private void resetTabForIndex(int index) {
        TabSection section = getTabForIndex(index);
        if (section == null) {
            return;
        }
        section.reset();
    }
    /**
     * Resets every cached tab, not only the selected one. Both login callbacks use this so all
     * days are rebuilt for the new user state.
     */
    private void resetAllTab() {
        HashMap<Integer, TabSection> map = this.tabSections;
        for (Map.Entry<Integer,TabSection> entry : map.entrySet()) {
            TabSection section = entry.getValue();
            if (section != null) {
                section.reset();
            }
        }
    }
    /**
     * Looks up without creating and returns null for a tab that has never been requested or
     * stored.
     */
    private TabSection getTabForIndex(int index) {
        TabSection section = this.tabSections.get(index);
        if (section != null) {
            return section;
        }
        return null;
    }
    /**
     * Sums the sizes of all stored pages; pages of 100 and 37 give 137. The success handler
     * compares this with the server's totalRecords to detect the last page.
     */
    private int getTotalRecordsInTab(int index) {
        int count = 0;
        TabSection section = getTabForIndex(index);
        if (section != null) {
            HashMap<Integer, ArrayList<LegendScheduleItem>> map = section.pages;
            for (Map.Entry<Integer, ArrayList<LegendScheduleItem>> item : map.entrySet()) {
                ArrayList<LegendScheduleItem> page = item.getValue();
                count += page.size();
            }
        }
        return count;
    }

    /**
     * put replaces an existing entry for the same page, so reloading a page never duplicates rows.
     * lastLoadedPage becomes the page just stored, even when it is lower than before.
     */
    private void updateDataStore(int index, int page, ArrayList<LegendScheduleItem> items) {
        TabSection section = getTabForIndex(index, true);
        section.lastLoadedPage = page;
        section.pages.put(page, items);
    }
    private void updateTotalRecords(int index, int totalRecords) {
        TabSection section = getTabForIndex(index, true);
        section.totalRecords = totalRecords;
    }
    /**
     * Both this method and setTabLoading always act on selectedTabIndex, not on the tab a request
     * was made for.
     */
    private boolean getTabLoading() {
        TabSection section = getTabForIndex(selectedTabIndex, true);
        if (section != null) {
            return section.isLoading;
        }
        return false;
    }
    private void setTabLoading(boolean loading) {
        TabSection section = getTabForIndex(selectedTabIndex, true);
        if (section != null) {
            section.isLoading = loading;
        }

    }
    private void updateLastPageisLoaded(int index, boolean didLastPageLoad) {
        TabSection section = getTabForIndex(index, true);
        section.didLoadLastPage = didLastPageLoad;
    }
    private boolean getLastPageisLoaded(int index) {
        TabSection section = getTabForIndex(index, true);
        return section.didLoadLastPage;
    }
    /**
     * Uses cached pages when the selected tab has any; otherwise it requests that tab's next page.
     */
    private void updateData() {
        TabSection section = getTabForIndex(selectedTabIndex);
        if (section != null && section.pages.size() > 0) {
            applyFilter();
        }
        else {
            loadFromServer(getNextPageForCurrentTab());
        }
    }

    /**
     * With no cached pages it only clears filteredList and returns, leaving the adapter, toggle
     * button and flash message unchanged.
     */
    private void applyFilter() {
        filteredList.clear();
        TabSection section = getTabForIndex(selectedTabIndex);
        if (section == null || section.pages.size()==0) {
            return;
        }
        floating_action_button_toggle.setVisibility(View.VISIBLE);

        if (section != null) {
            // Pages are stored in a HashMap, whose order is unspecified. Copying them into a
            // TreeMap walks them by ascending page number, so rows appear in server order however
            // the replies arrived.
            TreeMap<Integer, ArrayList<LegendScheduleItem>> sortedMap = new TreeMap<>(section.pages);
            Iterator it = sortedMap.values().iterator();
            while (it.hasNext()) {
                ArrayList<LegendScheduleItem> pages = (ArrayList<LegendScheduleItem>)it.next();
                for (int k=0; k < pages.size(); k++) {
                    LegendScheduleItem item = pages.get(k);
                    // Availability depends on the module's wait-list setting, and the same flag is
                    // passed to the adapter in onCreate.
                    if(showAvailableClassesOnly == true) {
                        if (item.isAvailable(this.getLegendModule().getShowWaitListDetail()) == false) {
                            continue;
                        }
                    }
                    if(queryString != null && queryString.length() > 0) {
                        // match the query literally, case-insensitive, anywhere in the search index
                        String queryRegex = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                        if(item.getSearchIndex().matches(queryRegex) == false) {
                            continue;
                        }
                    }
                    filteredList.add(item);
                }
            }

            // The search item depends on the unfiltered record count, so it stays visible while a
            // query or the toggle hides every row.
            if (getTotalRecordsInTab(selectedTabIndex) > 0) {
                searchEnabled = true;
            }
            else {
                searchEnabled = false;
            }
        }

        // This message covers an empty filter result. When the tab has no records at all, the
        // success handler overrides it with the list-empty texts.
        if(filteredList.size() == 0) {
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText("");
            flashMessage.hideButton();
            flashMessage.present();
        }
        else {
            flashMessage.hide(true);
        }
        adapter.setData(filteredList);
        recyclerView.setVisibility(View.VISIBLE);

    }


    private void loadFromServer(int pageNumber) {

        // Drops the call while the selected tab already has a request in flight, which also
        // absorbs repeated onLoadMore calls.
        if (getTabLoading()) {
            return;
        }

        // The counter is compared before it is incremented. Six calls in a row fire requests; the
        // seventh, with the counter at 6, shows the error message, fires nothing and starts the
        // count again at 0.
        if(this.retryCount > 5){
            flashMessage.setTitleText(getString(R.string.legend_class_list_unknown_error_title));
            flashMessage.setSubTitleText(getString(R.string.legend_class_list_unknown_error_message));
            flashMessage.hideButton();
            flashMessage.present();
            this.retryCount = 0;
            return;
        }
        this.retryCount = this.retryCount + 1;
        LegendModule module = (LegendModule)getModule();

        LegendClassRequest request = new LegendClassRequest(Config.getInstance().getLegendBaseUrl(),listener);
        // The tag records the tab and page at send time, so the reply is stored under the day that
        // asked even if the user has since switched.
        RequestTag tag = new RequestTag(selectedTabIndex, pageNumber);
        request.setRequestTag(tag);

        // Every key of the module's filter JSON is sent as a request parameter,
        // untilMidnightInDays included. With no filters, neither the date range nor the paging
        // parameters are added.
        if (module.getFilters() != null) {
            try {
                JSONObject jsonObject = new JSONObject(module.getFilters());


                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {

                        request.addParam(key, jsonObject.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                int startDays;
                int dateEndDays;
                // In the list layout the range runs from today to untilMidnightInDays days ahead,
                // or to today when the key is missing. In the tab layout both ends use
                // selectedTabIndex, so tab 3 asks for exactly the day three days from now.
                if (layoutStyle ==LAYOUT_LIST){
                    startDays=0;
                }
                else{
                    startDays=selectedTabIndex;
                }
                try{
                    if (layoutStyle ==LAYOUT_LIST) {
                        dateEndDays = jsonObject.getInt("untilMidnightInDays");
                    }else{
                        dateEndDays=selectedTabIndex;
                    }
                }
                catch (JSONException e) {
                    dateEndDays = 0;
                }
                request.addParam("dateFrom", DateUtils.getStartTimeDayString(startDays));
                request.addParam("dateEnd", DateUtils.getEndTimeDayString(dateEndDays));
                request.addParam("pageSize", kPageLimit);
                request.addParam("pageNo", pageNumber);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        request.providerId = getModule().getProviderIdAsString();
        // The flag is set before fire so a second trigger during the request is rejected by the
        // guard above.
        setTabLoading(true);
        request.fire();
        // Re-enables Paginate, which refresh, reload and login turned off before calling here.
        if (paginate != null) {
            paginate.setHasMoreDataToLoad(true);
        }

    }
    BaseApiClient.Listener listener = new BaseApiClient.Listener<LegendClassRequest>() {

        @Override
        public void onSuccessResponse(BaseApiClient request, LegendClassRequest response) {

            // Runs on the UI thread because it updates views and the tab state that the UI
            // callbacks read.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RequestTag tag = (RequestTag)request.getRequestTag();
                    retryCount=0;

                    // The page is stored and the total recorded before the tab check, so a reply
                    // for another day is cached and reused by updateData once that day is
                    // selected.
                    updateDataStore(tag.tab, tag.page, response.list);
                    TabSection section = getTabForIndex(tag.tab);
                    updateTotalRecords(tag.tab, response.totalRecords);

                    if (!isSearching) {
                        invalidateOptionsMenu();
                    }
                    // Replies for a day that is no longer selected stop here and do not touch the
                    // list, the refresh indicator or the loading flag.
                    if (tag.tab != selectedTabIndex) {
                        return;
                    }

                    applyFilter();
                    swipeRefreshLayout.setRefreshing(false);

                    if (getTotalRecordsInTab(selectedTabIndex) == 0) {
                        // Change the message if no item was found
                        flashMessage.setTitleText(getString(R.string.GS_LIST_MSGTITLE_EMPTY));
                        flashMessage.setSubTitleText(getString(R.string.GS_LIST_MSG_EMPTY));
                        flashMessage.hideButton();
                        flashMessage.present();
                    }

                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(false);

                    setTabLoading(false);

                    // Marks the tab complete when the stored rows add up to the server's total.
                    // With pageSize 100 and totalRecords 250, that happens after page 3 (100 + 100
                    // + 50), and paging then stops.
                    if (!section.didLoadLastPage) {
                        int totalLoadedRecords = getTotalRecordsInTab(tag.tab);
                        if (totalLoadedRecords == section.totalRecords) {
                            section.didLoadLastPage = true;
                            paginate.setHasMoreDataToLoad(false);
                        }
                    }

                    // Hides the toggle button when the selected tab has no stored pages.
                    if (section.pages.size() <= 0) {
                        floating_action_button_toggle.setVisibility(View.GONE);
                    }

                    KinesisEventLog serverEventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                    serverEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_LIST_SUCCESS.getValue());
                    serverEventLog.addHeaderParam("sourceId", null);
                    serverEventLog.addApiParam("url", request.getUrl());
                    serverEventLog.addApiParam("duration", request.getExecutionTime());
                    serverEventLog.addApiParam("url", request.getUrl());
                    serverEventLog.addApiParam("success", true);
                    serverEventLog.addApiParam("httpStatus", 200);
                    serverEventLog.save();
                    serverEventLog.submit();
                }
            });

        }
        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {

            // The outcome depends on whether the selected tab already has rows.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestTag tag = (RequestTag)request.getRequestTag();
                    getTabForIndex(tag.tab);
                    int totalLoadedRecords = getTotalRecordsInTab(selectedTabIndex);
                    // With rows already shown, they are kept, a dialog reports the error and
                    // paging stops so the failed page is not retried automatically.
                    if (totalLoadedRecords > 0) {
                        retryCount=0;
                        showErrorDialog(error);
                        setTabLoading(false);
                        paginate.setHasMoreDataToLoad(false);
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    } else {
                        // With nothing to show, the list is hidden, search is closed and the
                        // error's title and description fill the flash message. retryCount is not
                        // reset here, so repeated failures count toward the cap in loadFromServer.
                        recyclerView.setVisibility(View.INVISIBLE);
                        list.clear();
                        filteredList.clear();
                        searchEnabled = false;
                        floating_action_button_toggle.setVisibility(View.GONE);
                        setTabLoading(false);
                        searchCloseAction();
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.present();
                    }

                    KinesisEventLog serverEventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                    serverEventLog.setApiError(error);
                    serverEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_LIST_ERROR.getValue());
                    serverEventLog.addHeaderParam("sourceId", null);
                    serverEventLog.addApiParam("duration", request.getExecutionTime());
                    serverEventLog.addApiParam("url", request.getUrl());
                    serverEventLog.save();
                    serverEventLog.submit();
                }
            });
        }

    };
    @Override
    public void loginDidCompleted(AppUser user) {
        super.loginDidCompleted(user);
        Toast t = Toast.makeText(LegendActivityScheduleList.this,getString(R.string.legend_login_success_in_list),Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
        // After a login every tab is reset, the menu is rebuilt, and the selected tab is requested
        // again with the refresh indicator showing.
        invalidateOptionsMenu();
        paginate.setHasMoreDataToLoad(false);
        swipeRefreshLayout.setRefreshing(true);
        flashMessage.hide(true);
        resetAllTab();
        loadFromServer(getNextPageForCurrentTab());

    }

    @Override
    public void loginDidFailed() {
        super.loginDidFailed();
        // A failed login also resets every tab and reloads the selected one.
        resetAllTab();
        loadFromServer(getNextPageForCurrentTab());
    }

}
