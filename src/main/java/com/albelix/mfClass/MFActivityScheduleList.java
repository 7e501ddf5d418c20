/*
 * Shows a schedule of bookable classes, either as a tabbed day strip or as a single-page list.
 * onCreate reads the intent extras and picks the layout style. In tab style it builds one section
 * per day, a horizontal day strip with sticky month headers, and a ViewPager with one
 * MFScheduleListFragment per day. Fragments report their loaded items through didUpdateClassList,
 * which caches them by page index for later pages and sets the search and login menu flags. The
 * search text is pushed through Config's searchEnabledObserver on query changes, page changes and
 * cell clicks.
 */
package com.albelix.mfClass;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.albelix.config.Config;
import com.albelix.mfClass.adapter.MFMonthRecyclerViewAdapter;
import com.albelix.mfClass.adapter.MFScheduleListAdapter;
import com.albelix.mfClass.adapter.MYStickyRecyclerHeadersDecoration;
import com.albelix.mfClass.model.MFBookingSection;
import com.albelix.mfClass.model.MFHeaderMonth;
import com.albelix.mfClass.model.MFMetaItems;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.ApiUser;
import com.albelix.module.MFBookingModule;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class MFActivityScheduleList extends MFBookingsBaseActivity implements MFScheduleListFragment.UpdateClassList{

    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    RecyclerView monthScrollView, monthNameScrollView;
    ViewPager schedulerListViewPager;

    /**
     * Page index to the items that the fragment for that page last reported; a later report for
     * the same index replaces the earlier one.
     */
    HashMap<Integer, ArrayList<MFScheduleItem>> dataStore= new HashMap<Integer, ArrayList<MFScheduleItem>>();
    ArrayList<MFScheduleItem> list = new ArrayList<MFScheduleItem>();
    ArrayList<MFScheduleItem> filteredList = new ArrayList<MFScheduleItem>();
    private String reservationId;

    /**
     * Current search text, empty when no search is active; it is re-broadcast on page changes so
     * the newly shown page gets the same filter.
     */
    private String queryString = "";
    private Boolean isFromEventTypeDetail = false;
    private Boolean isShowFavourite = false;
    private String eventTypeUrl = "";
    public String moduleN = "";
    private FlashMessage flashMessage;

    private SearchView searchView;
    private boolean isSearching = false;
    private boolean searchEnabled = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    public Boolean isLoginEnabled = false;

    public static final int LAYOUT_STYLE_TAB = 1;
    public static final int LAYOUT_STYLE_LIST = 2;

    MFScheduleListAdapter adapter;
    MFMonthRecyclerViewAdapter monthRecyclerViewAdapter;
    int lastSelectedIndex = 0;
    /**
     * Holds the deltas from the most recent scroll event of the day strip, overwritten on every
     * scroll.
     */
    int monthScrollViewDx = 0, monthScrollViewDy = 0;
    boolean isSwipeToRefresh = false;
    boolean isFromFavourite = false;
    private ArrayList<String> dates = new ArrayList<String>();
    GSGlobalInfo config;

    /**
     * One entry per day, built in createMonthAndDayScrollView; in tab style its size is the
     * pager's page count and the strip's item count.
     */
    ArrayList<MFBookingSection> sections = new ArrayList<MFBookingSection>();
    /**
     * One header per run of days in the same month, holding the index of that run's first day.
     */
    ArrayList<MFHeaderMonth> monthsNameArray = new ArrayList<MFHeaderMonth>();
    /**
     * Starts as tab style, can be switched to list style by the event-type-detail extra, and is
     * then overridden by the module's layout type when a module exists.
     */
    int layoutStyle = LAYOUT_STYLE_TAB;
    MFMetaItems items;
    public  String timezone = null ;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_schedule_list_activity);

        // A missing extra yields false, and a thrown exception is swallowed, so both flags keep
        // their false defaults.
        try {
            isFromEventTypeDetail = getIntent().getBooleanExtra("isFromEventTypeDetail",false);
            isShowFavourite = getIntent().getBooleanExtra("isShowFavourite",false);
        }catch (Exception e){

        }
        try {
            timezone = getIntent().getStringExtra("timezone");
        }catch (Exception e){
            e.printStackTrace();

        }

        try {
            if(getIntent().getStringExtra("eventTypeUrl") != null) {
                eventTypeUrl = getIntent().getStringExtra("eventTypeUrl");
            }
        }catch (Exception e){

        }

        // This choice is final only when getMFModule returns null; otherwise the layout-type check
        // further down overwrites it, and "TABBED" restores the tab style.
        if (isFromEventTypeDetail)
            layoutStyle = LAYOUT_STYLE_LIST;

        // Any non-null "fav" extra marks the screen as opened from favourites, which makes
        // fetchData skip restoring the previous page after a swipe refresh.
        if (getIntent().getStringExtra("fav") != null) {
            String s = getIntent().getStringExtra("fav");
            if (s != null) {
                isFromFavourite = true;

            }

            Log.d(s,"favourite");


        }
        this.setTitle("");
        // When opened from an event type detail, the title stays empty.
        if (!isFromEventTypeDetail) {
            if (this.getModule().getName() != null)
                this.setTitle(this.getModule().getName());
        }


        reservationId = getIntent().getStringExtra(MF_LIST_RESERVATION_ITEM_PARCEL_KEY);

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        schedulerListViewPager = findViewById(R.id.view_pager_schedule_list);
        swipeRefreshLayout = findViewById(R.id.schedule_refresh);

        monthScrollView = findViewById(R.id.monthScrollView);
        // The day strip stays hidden unless the tab style is chosen below.
        monthScrollView.setVisibility(View.GONE);

        monthNameScrollView = findViewById(R.id.monthNameScrollView);
        monthScrollView.setBackgroundColor(MFStyle.getInstance().getThemeColor());

        monthScrollView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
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
                // Only the latest deltas are kept; nothing here accumulates a total offset.
                monthScrollViewDx = dx;
                monthScrollViewDy = dy;
            }
        });


        MFBookingModule module = getMFModule();
        if (module != null) {
            // Any layout type other than exactly "TABBED" gives the list style and hides the month
            // name strip.
            if (module.getLayoutType().equals("TABBED")) {
                layoutStyle = LAYOUT_STYLE_TAB;
            }
            else {
                monthNameScrollView.setVisibility(View.GONE);
                layoutStyle = LAYOUT_STYLE_LIST;
            }
        }

        flashMessage = findViewById(R.id.flash_message);
        // Tab style must build the day sections before the pager, because the pager's page count
        // comes from sections. If getMFModule returns null, createMonthAndDayScrollView sets no
        // pager adapter at all.
        if (this.layoutStyle == MFActivityScheduleList.LAYOUT_STYLE_TAB) {
            createMonthAndDayScrollView();
            monthScrollView.setVisibility(View.VISIBLE);
        }
        else {
            setupViewPager();
        }

        }

    public void createMonthAndDayScrollView() {


        MFBookingModule module = getMFModule();
        if (module!= null)
        {


            // The range defaults to 7 days and is overridden by "untilMidnightInDays" in the
            // module's filter JSON. A parse failure or a missing key leaves it at 7.
            int days = 7;
            try {
                JSONObject filterJSON = new JSONObject(module.getFilters());
                days = filterJSON.getInt("untilMidnightInDays");
            }
            catch (Exception e) {

            }

            Date startDate = new Date();
            // All day, date and month labels are formatted in the module's time zone, falling back
            // to the device zone when the module has none.
            TimeZone moduleTimeZone = TimeZone.getDefault();
            if (module.timezone != null)
                moduleTimeZone = TimeZone.getTimeZone(module.timezone);

            SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            apiDateFormat.setTimeZone(moduleTimeZone);

            SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
            dayFormatter.setTimeZone(moduleTimeZone);
            SimpleDateFormat dayNameFormat = new SimpleDateFormat("E");
            dayNameFormat.setTimeZone(moduleTimeZone);

            SimpleDateFormat dateDateFormatter = new SimpleDateFormat("dd-MM-yy");
            dateDateFormatter.setTimeZone(moduleTimeZone);
            dateDateFormatter.format(startDate);

            SimpleDateFormat monthNameFormatter = new SimpleDateFormat("MMM");
            monthNameFormatter.setTimeZone(moduleTimeZone);

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(moduleTimeZone);
            cal.setTime(startDate);

            String monthTitle = "";


            // Each pass records the current date as a section, then moves the calendar forward one
            // day. For example, 3 days starting on 30 Jan give sections for 30 Jan, 31 Jan and 1
            // Feb, with month headers "Jan" at index 0 and "Feb" at index 2.
            for (int i = 0; i < days; i++){

                MFBookingSection section = new MFBookingSection();
                section.day = dayNameFormat.format(startDate);
                section.date = dayFormatter.format(startDate);
                section.month = monthNameFormatter.format(startDate);
                section.actualDate = startDate;
                sections.add(section);

                cal.add(Calendar.DAY_OF_YEAR, 1);
                startDate = cal.getTime();
                dateDateFormatter.format(startDate);
                String newMonthName = section.month;

                // A header is added only when this section's month differs from the previous
                // section's month, so consecutive days share one header.
                if (monthTitle == "" || !monthTitle.equals(newMonthName))  {
                    monthTitle = newMonthName;
                    MFHeaderMonth monthHeader = new MFHeaderMonth();
                    monthHeader.title = monthTitle;
                    monthHeader.index = i;
                    monthsNameArray.add(monthHeader);
                }
            }
            // The strip adapter is created first because the pager's onPageSelected calls
            // monthRecyclerViewAdapter.
            initRecyclerView();
            setupViewPager();
        }
    }

    private void setupViewPager() {
        if (this.layoutStyle == LAYOUT_STYLE_LIST)
            schedulerListViewPager.setEnabled(false);
        else
            schedulerListViewPager.setEnabled(true);

        // Each call installs a new adapter, so the pages are rebuilt; applyFilter relies on this.
        // Only the visible fragment is moved to the resumed state.
        schedulerListViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @NonNull
            @Override
            public Fragment getItem(int position) {
                ArrayList<MFScheduleItem> arrayForIndex = new ArrayList<MFScheduleItem>();
                // Tab style passes the cached list for this page once any page has reported.
                // dataStore.get returns null for an index that has not reported yet; list style
                // always passes null.
                if (layoutStyle == LAYOUT_STYLE_TAB) {
                    if (dataStore.size() != 0) {
                        arrayForIndex = dataStore.get(position);
                    }
                }
                else {
                    arrayForIndex = null;
                }

               MFScheduleListFragment fragment = MFScheduleListFragment.newInstance(position, layoutStyle, eventTypeUrl, timezone, MFActivityScheduleList.this.isFromEventTypeDetail, MFActivityScheduleList.this.getMFModule(), arrayForIndex);



                // add source type param if it has been set

                if(getSourceInfo() !=null && getSourceInfo().getSourceType()!=null) {

                    Integer sourceType =   getSourceInfo().getSourceType();

                    if(sourceType !=null) {
                        fragment.sourceTypeValue = sourceType;
                    }

                }

                return fragment;
            }


            @Override
            public int getCount() {
                // List style always has exactly one page.
                if (layoutStyle == LAYOUT_STYLE_LIST)
                    return 1;
                else
                    return sections.size();
            }
        });

        schedulerListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // A non-empty query is re-sent so the newly shown page filters too. The strip then
            // highlights the selected day.
            public void onPageSelected(int index) {
                if (queryString.length() > 0){
                    Config.getInstance().searchEnabledObserver.onNext(queryString);
                }
                monthRecyclerViewAdapter.setSelected_row_index(index);
                monthRecyclerViewAdapter.notifyDataSetChanged();

                // During a pending swipe refresh the strip is not scrolled here; fetchData
                // restores the position itself.
                if(!isSwipeToRefresh)
                monthScrollView.scrollToPosition(index);
                lastSelectedIndex = index;

            }

            public void onPageScrollStateChanged(int state) {
                // Only the idle scroll state passes true.
                enableDisableSwipeRefresh( state == ViewPager.SCROLL_STATE_IDLE );
            }
        });
    }

    private void enableDisableSwipeRefresh(boolean enable) {
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater( );
        menuInflater.inflate( R.menu.mf_login_button_menu, menu );
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        // A 100 ms layout transition animates the search bar as it expands and collapses.
        LinearLayout ll = searchView.findViewById(androidx.appcompat.R.id.search_bar);
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(100);
        ll.setLayoutTransition(lt);

        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
            menu.findItem(R.id.search).setVisible(true);
        }
        // Text, hint and icons use the theme contrast colour so they stay readable on the
        // theme-coloured search background.
        final int color = MFStyle.getInstance().getThemeContrastColor();
        SearchView.SearchAutoComplete textView = this.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        textView.setTextColor(color);
        this.searchView.setQueryHint("Search Here");
        textView.setHintTextColor(color);
        this.searchView.setBackgroundColor(MFStyle.getInstance().getThemeColor());

        ImageView searchIcon = this.searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView closeIcon = this.searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        this.searchView.setOnSearchClickListener(new View.OnClickListener( ) {

            @Override
            public void onClick(View view) {
                searchButtonSelected();

            }
        });

        this.searchView.setOnCloseListener(new SearchView.OnCloseListener( ) {
            @Override
            public boolean onClose() {
                searchBarClosed();
                // Returning false lets SearchView carry out its default collapse.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The login item is shown only when login is enabled and no BL-provider user exists. Both
        // flags come from fragments through didUpdateClassList.
        ApiUser user = ApiUser.getUserByProvider( ApiUser.ApiUserProvider.BL );
        MenuItem loginMenuItem = menu.findItem( R.id.login );
        if(isLoginEnabled) {
            if (user != null) {
                loginMenuItem.setVisible( false );
            } else {
                loginMenuItem.setVisible( true );
            }
        }else{
            loginMenuItem.setVisible( false );
        }

        MenuItem searchMenuItem = menu.findItem( R.id.search );

        if(searchEnabled) {
            searchMenuItem.setVisible(true);
        }else{
            searchMenuItem.setVisible(false); }

        this.updateMenuColor(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case R.id.login: {
                openLoginView();
                break;
            }
            case R.id.refresh: {
                refreshButtonSelected();
                break;
            }

            case R.id.search: {
                searchButtonSelected();
                break;
            }

        }
        // The parent still receives every item and its return value is used.
        return super.onOptionsItemSelected(item);
    }

    private void openLoginView() {
    }

    private void searchBarClosed() {
        isSearching = false;
        queryString = "";
        // Broadcasting an empty query tells listeners to drop the filter.
        Config.getInstance().searchEnabledObserver.onNext(queryString);
    }

    private void searchButtonSelected() {
        this.isSearching = true;
    }

    private void refreshButtonSelected() {
        swipeRefreshLayout.post(new Runnable( ) {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Every keystroke is broadcast; empty or null text is normalised to an empty string. Returning
     * false keeps SearchView's default handling.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener( ) {
        @Override
        public boolean onQueryTextChange(String newText) {

            if (TextUtils.isEmpty(newText)) {
                queryString = "";
            } else {
                queryString = newText;
            }
            isSearching = true;
            Config.getInstance().searchEnabledObserver.onNext(queryString);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            queryString = query;
            isSearching = true;
            Config.getInstance().searchEnabledObserver.onNext(queryString);
            // Clearing focus after a submit takes the cursor out of the field, which usually
            // dismisses the soft keyboard.
            searchView.clearFocus();
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to every fragment in the support manager, so the schedule
        // fragments see the results of activities started from here.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }


    public static final String MF_LIST_RESERVATION_ITEM_PARCEL_KEY = "MF_LIST_RESERVATION_ITEM_PARCEL_KEY";

    public void initRecyclerView() {
        monthScrollView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives the day sections, the month headers and the index to show as
        // selected. The sticky-header decoration uses the same adapter to pin month names while
        // scrolling.
        monthRecyclerViewAdapter = new MFMonthRecyclerViewAdapter(sections, monthsNameArray, lastSelectedIndex, this);
        monthScrollView.setAdapter(monthRecyclerViewAdapter);
        MYStickyRecyclerHeadersDecoration monthHeaderItemDecoration = new MYStickyRecyclerHeadersDecoration(monthRecyclerViewAdapter);
        monthScrollView.addItemDecoration(monthHeaderItemDecoration);


    }

    public void onClickCell(int pos) {
        // The adapter is given the previous index before lastSelectedIndex changes. When the page
        // actually changes, onPageSelected then marks pos and refreshes the strip.
        monthRecyclerViewAdapter.setSelected_row_index(lastSelectedIndex);//updating selected position
        lastSelectedIndex = pos;
        // The pager jumps without animation, and the current query is then re-broadcast for the
        // newly shown page.
        schedulerListViewPager.setCurrentItem(pos, false);
        Config.getInstance().searchEnabledObserver.onNext(queryString);

    }

    private void applyFilter() {

        // An empty source list returns early, leaving filteredList, the flash message and the
        // pager unchanged.
        if (list.size() == 0) return;
        filteredList.clear();
        for (MFScheduleItem item : list) {
            if (this.queryString != null && this.queryString.length() > 0) {
                // The query is inserted into a case-insensitive regex and matched against the
                // item's search index. For example, "yog" builds (?i:.*yog.*), which matches
                // "Morning Yoga". Characters in the query keep their regex meaning, so "." matches
                // any character.
                String concreteRegExp = String.format("(?i:.*%s.*)", this.queryString);




                if (!item.getSearchIndex().matches(concreteRegExp)) {
                    continue;
                }
            }
            filteredList.add(item);
        }


        // No matches shows the empty-list message without its button; any match hides the message.
        if (filteredList.size() == 0)
        {
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText(getString(R.string.mf_list_msg_empty));
            flashMessage.hideButton();
            flashMessage.present();
        }
        else
        {
            flashMessage.hide(true);
        }
        // The pager is rebuilt after every filter pass.
        setupViewPager();


    }

    /**
     * After a swipe refresh, unless opened from favourites, the previous page and strip position
     * are restored and the refresh flag is cleared so that later page changes scroll the strip
     * again.
     */
    public void fetchData() {
        applyFilter();
        swipeRefreshLayout.setRefreshing(false);
        if(!isFromFavourite) {

            if (isSwipeToRefresh) {
                schedulerListViewPager.setCurrentItem(lastSelectedIndex, false);
                monthScrollView.scrollToPosition(lastSelectedIndex);
                isSwipeToRefresh = false;
            }
        }

    }

    @Override
    public void didUpdateClassList(Boolean searchEnabled,Boolean isLoginEnabled,ArrayList<MFScheduleItem> list, Integer currentIndex) {
        // Called by fragments; the list is stored under the reporting page's index. The new flags
        // take effect only the next time onPrepareOptionsMenu runs, since nothing here redraws the
        // menu.
        dataStore.put(currentIndex, list);
        this.isLoginEnabled = isLoginEnabled;
        this.searchEnabled = searchEnabled;
    }
}
