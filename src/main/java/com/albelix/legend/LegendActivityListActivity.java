/*
 * Shows a module's activities as an expandable list grouped either by site or by activity type,
 * narrowed by a search query and by a location drawer. onCreate wires the views and posts the
 * first loadDataFromServer call, whose listener stores sites, types and activities on the UI
 * thread and then calls applyFilter. applyFilter refills filteredSections and filteredActivities
 * in place from that stored data, using queryString, each section's canShow flag and sectionBy.
 * Tab changes, search input and drawer taps (through tableUpdateHandler) all end in applyFilter.
 * Tapping a child row opens the slot picker for that item.
 */
package com.albelix.legend;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.legend.adapter.ActivityExpandableListAdapter;
import com.albelix.legend.adapter.ActivityLocationFilterListAdapter;
import com.albelix.legend.api.ActivityListApi;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.modal.LegendActivitySection;
import com.albelix.legend.modal.LegendActivityType;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;
import com.albelix.module.GSActivityModule;
import com.albelix.module.LegendModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class LegendActivityListActivity extends LegendBaseActivity {
    protected void userDidClickOnLoginButton() {

    }

    @Override
    public LegendModule getModule() {
        // Narrows the base module to LegendModule; the cast throws ClassCastException if the base
        // holds any other module type.
        return (LegendModule)super.getModule();
    }
    /**
     * Static, so each onCreate replaces it; drawer taps send message 0 to it to re-run
     * applyFilter.
     */
    private static Handler tableUpdateHandler;
    private FlashMessage flashMessage;
    /**
     * Plain String.compareTo is case-sensitive, so "Zumba" sorts before "aqua".
     */
    public static Comparator<LegendActivitySection> rowsSort = new Comparator<LegendActivitySection>() {
        @Override
        public int compare(LegendActivitySection s1, LegendActivitySection s2) {
            return s1.getName().compareTo(s2.getName());
        }
    };
    /**
     * Sections in display order; this list and the map below are the instances handed to the
     * adapter, so applyFilter clears and refills them instead of replacing them.
     */
    private List<LegendActivitySection> filteredSections = new ArrayList<>();
    /**
     * Keyed by section id, each value holding the visible items of that section.
     */
    private HashMap<String, List<LegendScheduleItem>> filteredActivities = new HashMap<>();
    private boolean isLoading;
    /**
     * 1 groups rows by site, 0 by activity type.
     */
    private int sectionBy = 1;
    /**
     * Either null or non-empty after a text change; null means no search filter.
     */
    private String queryString = null;
    /**
     * Set by the query listener, passed to the adapter once by applyFilter, then reset to false.
     */
    private boolean isSearching = false;
    public static Comparator<LegendScheduleItem> sortActivities = new Comparator<LegendScheduleItem>() {
        @Override
        public int compare(LegendScheduleItem set1, LegendScheduleItem set2) {
            return set1.getTitle().compareTo(set2.getTitle());
        }
    };
    ExpandableListView listView;
    ActivityExpandableListAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * These three stay null until the first successful response; applyFilter and the menu code
     * treat a null as "not loaded yet".
     */
    public ArrayList<LegendActivityType> types = null;
    public ArrayList<Site> sites = null;
    public List<LegendScheduleItem> activities = null;
    private SearchView searchView;
    private TabLayout mSlidingTabLayout;
    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;
    private ActivityLocationFilterListAdapter locationListAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_activity_activity_list);
        this.setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this,true);
        updateActionBar();
        isLoading = false;
        if(this.getModule()==null || this.getModule().getDefaultGrouping()==null || !this.getModule().getDefaultGrouping().equals("SITES")){
            this.sectionBy = 0;
        }else{
            this.sectionBy = 1;
        }
        // get the listview
        listView = findViewById(R.id.list);
        // attach listener to the list view
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped item and the module are wrapped with Parceler and sent to the slot
                // picker under request code 24.
                LegendScheduleItem scheduleItem = (LegendScheduleItem) listAdapter.getChild(groupPosition, childPosition);

                Intent intent = new Intent(v.getContext(), LegendSlotPickerActivity.class);
                intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class,scheduleItem));
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, getModule()));
                startActivityForResult(intent, 24);

                return true;
            }
        });

        flashMessage = findViewById(R.id.flash_message);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        // Builds the location filter adapter lazily, when the drawer starts settling and data
        // exists; loadDataFromServer resets it to null, so it is rebuilt once per load from the
        // current sites.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout, R.string.preferences_test_title, R.string.preferences_test_title){
            public void onDrawerStateChanged (int newState){
                if(newState == DrawerLayout.STATE_SETTLING){
                    if(activities != null && sites.size()>0){
                        if(locationListAdapter == null){
                            locationListAdapter  = new ActivityLocationFilterListAdapter(LegendActivityListActivity.this,sites);
                            mDrawerList.setAdapter(locationListAdapter);
                        }
                    }
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row toggles its canShow; switching on any row other than position 0
                // also clears the show-all flag.
                LegendActivitySection item = locationListAdapter.getItem(position);
                if(item.canShow){
                    item.canShow = false;
                }else{
                    if(position != 0){
                        locationListAdapter.getShowAll().canShow = false;
                    }
                    item.canShow = true;
                }

                // Show-all on clears every site flag; a row switched off with no site left on
                // turns show-all back on. Example with sites A and B, show-all on: tap A, then A
                // is on and show-all is off; tap A again, then no site is on and show-all returns.
                if(locationListAdapter.getShowAll().canShow){
                    for(LegendActivitySection site : sites){
                        site.canShow = false;
                    }
                }else{
                    if(!item.canShow){
                        boolean hasOne = false;
                        for(LegendActivitySection site : sites){
                            if(site.canShow){
                                hasOne = true;
                                break;
                            }
                        }
                        if(!hasOne){
                            locationListAdapter.getShowAll().canShow = true;
                        }
                    }
                }
                locationListAdapter.notifyDataSetChanged();
                // Goes through the handler rather than calling applyFilter directly; the handler's
                // message ends in the same call.
                tableUpdateHandler.sendEmptyMessage(0);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running, isLoading makes this call return at once.
                loadDataFromServer();
            }
        });
        // call the method below to set the colors
        updateRefreshColor(swipeRefreshLayout);

        // preparing list data
        listAdapter = new ActivityExpandableListAdapter(this, filteredSections, filteredActivities);

        // setting group indicator null for custom indicator
        listView.setGroupIndicator(null);

        // setting list adapter
        listView.setAdapter(listAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mSlidingTabLayout = findViewById(R.id.section_types);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(),MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());
        // Tab 0 groups by site (sectionBy 1) and any other tab by type (0); the adapter is told
        // the new grouping before the rows are rebuilt.
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                    sectionBy = 1;
                }else{
                    sectionBy = 0;
                }
                listAdapter.changeSectionType(sectionBy);
                applyFilter();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Picks the start tab from defaultSectionType; any applyFilter this triggers returns at
        // once because activities is still null.
        if(defaultSectionType() == GSActivityModule.ListGrouping.SITES){
            mSlidingTabLayout.getTabAt(0).select();
            sectionBy = 1;
        }else{
            mSlidingTabLayout.getTabAt(1).select();
            sectionBy = 0;
        }


        // Posted to the view's queue, so the spinner is set and the first load starts only after
        // onCreate has finished.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer();
            }
        });

        // Created last in onCreate; every message, whatever its code, just re-runs applyFilter.
        tableUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //refresh table data
                applyFilter();
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the visible sections and rows from activities, keeping an item only if it passes
     * both the search and the location test.
     */
    private void applyFilter(){
        // Nothing to filter before the first successful response.
        if(activities == null || sites == null)
            return;
        filteredSections.clear();
        filteredActivities.clear();
        for(LegendScheduleItem item : activities){
            boolean canShow = true;
            // should we show it based on search query?
            if ((queryString != null) && (queryString.length() > 0)){
                    // Pattern.quote makes characters such as "(" in the query match literally, and
                    // (?i:) plus the .* on both sides gives a case-insensitive substring test:
                    // "yo" matches "Yoga".
                    String regex = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                    if (!item.getTitle().matches(regex)) {
                        canShow = false;
                    }

            }

            if(canShow) {
                // check location filter
                if (locationListAdapter == null || !locationListAdapter.getShowAll().canShow) {
                    if (!item.getSite().canShow) {
                        canShow = false;
                    }
                }
            }


            if(canShow) {
                LegendActivitySection section;
                // sectionBy picks the item's site or its type as the group it is filed under.
                if(this.sectionBy == 1){
                    section = item.getSite();
                }else{
                    section = item.getType();
                }

                listAdapter.changeSectionType(sectionBy);
                // The first item seen for a section id creates its list and appends the section,
                // so each id appears once in filteredSections.
                List<LegendScheduleItem> currentSection = this.filteredActivities.get(section.getId());
                if(currentSection == null){
                    currentSection = new ArrayList<>();
                    this.filteredActivities.put(section.getId(),currentSection);
                    this.filteredSections.add(section);
                }
                currentSection.add(item);
            }
        }

        // now sort
        Collections.sort(this.filteredSections, rowsSort);
        // Items are sorted by title within each section, after the sections themselves are sorted
        // by name.
        for(LegendActivitySection s : this.filteredSections){
            Collections.sort(this.filteredActivities.get(s.getId() ),sortActivities);
        }

        listAdapter.setData(this.filteredSections, this.filteredActivities, isSearching);
        isSearching = false;
        // With no rows, only the flash message's subtitle is set here; the message is not
        // presented.
        if(this.filteredActivities.size() == 0){
            flashMessage.setSubTitleText(this.getString(R.string.gs_no_activity_found_summary));
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title is replaced by the discover string each time the menu is built.
        this.setTitle(this.getString(R.string.gs_tab_discover));
        menu.clear();

        getMenuInflater().inflate(R.menu.activity, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        if(searchView !=null){
            searchView.setOnQueryTextListener(queryListener);

        }

        // Tints the search text, hint and icons with the theme contrast color used on the tab bar.
        int color = MFStyle.getInstance().getThemeContrastColor();
        SearchView.SearchAutoComplete editText = searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(color);
        editText.setTextColor(color);
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The location filter shows only after a load with more than one site;
        // invalidateOptionsMenu after a successful load re-runs this.
        if(activities !=null && sites.size() > 1) {
            menu.findItem(R.id.location_filter).setVisible(true);
        }else{
            menu.findItem(R.id.location_filter).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.location_filter){
            // Before the first load there is nothing to filter, so the drawer does not open.
            if(this.activities == null){
                return true ;
            }
            // Toggles the right-hand drawer, then still passes the item to the base class.
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    private void loadDataFromServer(){

        // Blocks overlapping requests; both listener callbacks clear the flag.
        if(isLoading)
            return;
        isLoading = true;
        // "show all" goes with the drawer's adapter: keep it in the sites' own flags
        if (locationListAdapter != null && locationListAdapter.getShowAll().canShow) {
            for (Site site : sites) site.canShow = true;
        }
        // Dropping the adapter makes the drawer build a fresh one from the new sites the next time
        // it settles.
        locationListAdapter = null;
        // api call
        ActivityListApi api = new ActivityListApi( Config.getInstance().getLegendBaseUrl() ,  listener);
        api.providerId = getModule().getProviderIdAsString();
        try {
            // If the module's filters are not valid JSON, the error is printed and the request is
            // still fired without this filter.
            api.filter = new JSONObject(this.getModule().getFilters());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.fire();

    }


    /**
     * Receives the result of the activity list request
     */
    BaseApiClient.Listener  listener = new  BaseApiClient.Listener<ActivityListApi>(){

        @Override
        public void onSuccessResponse(BaseApiClient request, final ActivityListApi response) {
            // Both callbacks switch to the UI thread, since they change fields read by applyFilter
            // and touch views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;

                    GSBus.getInstance().setNeedToUpdateBookingsList(true);
                    // Copies each old site's canShow onto the new site with the same id, so the
                    // location selection survives a refresh; new ids keep whatever flag the
                    // response gave them.
                    if(sites != null){
                        for(Site site : sites){
                            for(Site newSite : response.sites){
                                if(site.getId().equals(newSite.getId())){
                                    newSite.canShow = site.canShow;
                                }
                            }
                        }
                    }

                    sites = response.sites;
                    types = response.types;
                    activities = response.activities;
                    // Always false here; an override returning true marks every site and type
                    // group as expanded.
                    if(canExpandAll()){
                    for(Site site : response.sites){
                        site.isExpanded = true;
                    }
                    for(LegendActivityType type : response.types){
                        type.isExpanded = true;
                    }
                    }
                    // refresh table view

                    try {
                        // A NullPointerException from the refresh or the views is printed and
                        // swallowed, so the success event below is still logged.
                        applyFilter();
                        swipeRefreshLayout.setRefreshing(false);


                        mSlidingTabLayout.setVisibility(View.VISIBLE);

                        invalidateOptionsMenu();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }

                    // Logs success with httpStatus fixed at 200 rather than read from the
                    // response.
                    KinesisEventLog serverEventLog = getEventLoggerForRequest((LegendBaseRequest) request);
                    serverEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_LIST_SUCCESS.getValue() );
                    serverEventLog.addHeaderParam("sourceId", null);
                    serverEventLog.addApiParam("success",true);
                    serverEventLog.addApiParam("httpStatus",200);
                    serverEventLog.save();
                    serverEventLog.submit();

                }
            });


        }

        @Override
        public void onErrorResponse(BaseApiClient request,final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // Empties the drawer list on failure if it was built.
                    if(locationListAdapter !=null){
                        locationListAdapter.setData(new ArrayList<>());
                    }
                    // The flash message offers a retry that reloads.
                    showErrorMessage(error.getTitle(), error.getDescription());



                    KinesisEventLog serverEventLog = getEventLoggerForRequest((LegendBaseRequest) request);
                    serverEventLog.setApiError(error);
                    serverEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_LIST_FAILURE.getValue() );
                    serverEventLog.addHeaderParam("sourceId", null);
                    serverEventLog.save();
                    serverEventLog.submit();


                }
            });


        }
    };


    /**
     * Both callbacks return false, so SearchView still does its own default handling.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Empty text becomes null, which applyFilter reads as no search.
            if (TextUtils.isEmpty(newText)) {
                queryString = null;
            }else{
                queryString = newText;
            }
            isSearching = true;
            applyFilter();


            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted empty string passes the length test in applyFilter as no search, just
            // like null.
            queryString = query;
            isSearching = true;
            applyFilter();
            return false;
        }
    };

    @Override
    public KinesisEventLog getEventLoggerForRequest(LegendBaseRequest r){
        // Adds the request's URL, duration, auth type and, when set, its token expiry to the base
        // event logger.
        KinesisEventLog e = getEventLogger();
        if(r != null){
            e.addApiParam("url",r.getUrl());
            e.addApiParam("duration",r.getExecutionTime());
            e.addHeaderParam("authType",r.accessType);
            if(r.tokenExpireTime != null){
                // tokenExpireTime is in seconds, so it is multiplied by 1000 to get the
                // milliseconds that Date takes.
                e.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(new Date(r.tokenExpireTime.longValue() * 1000L)));
            }

            // POST requests log postParams as the body; any other method logs them as params.
            if(r.getRequestMethod() == BaseApiClient.HTTPMethod.POST) {
                e.addApiParam("body", r.postParams);
                e.addApiParam("params", null);
            }else{
                e.addApiParam("body",null);
                e.addApiParam("params",r.postParams);
            }


        }
        return  e;
    }

    public boolean canExpandAll(){
        return false;
    }
    public  GSActivityModule.ListGrouping defaultSectionType(){

        // Falls back to SITES when the module or its default grouping is missing.
        if(getModule() != null && getModule().getDefaultGrouping() != null)
            return getModule().getDefaultGrouping();

        return GSActivityModule.ListGrouping.SITES;
    }

    private void showErrorMessage(String title, String subTitle) {

        flashMessage.setTitleText(title);
        // A null subtitle leaves whatever subtitle the message already had.
        if (subTitle != null) {
            flashMessage.setSubTitleText(subTitle);
        }
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        // Retry hides the message, shows the spinner and reloads; loadDataFromServer ignores it
        // while a load is running.
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage sender) {
                flashMessage.hide(true);
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer();
            }
        });
        flashMessage.present();
    }
}
