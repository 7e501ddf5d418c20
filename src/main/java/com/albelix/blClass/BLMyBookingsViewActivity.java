/*
 * Shows the signed-in user's bookings for the module in two tabs, upcoming at tab position 0 and
 * history otherwise, fetched with BLMyBookingsRequest. loadDataFromServer sends groupBy as the
 * showHistory parameter. The shared listener stores each reply in the current tab's cache, sets
 * that tab's loaded flag and copies the reply into list, which the adapter displays. Switching
 * tabs reuses a cache when its flag is set and fetches otherwise. While isLoading is true, new
 * requests and tab touches are blocked. A missing user, a missing token or a failed token refresh
 * leads to the login screen, a token refresh or a flash message.
 */
package com.albelix.blClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.adapter.BLMyBookingListAdapter;
import com.albelix.blClass.api.BLMyBookingsRequest;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.parceler.Parcels;

public class BLMyBookingsViewActivity extends BLBaseActivity{

    /**
     * Request code for the details screen; onActivityResult matches it to decide whether the list
     * must be reloaded.
     */
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14;

    BLMyBookingListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    FlashMessage flashMessage;
    RecyclerView recyclerView;
    /**
     * When no user is found, true opens the login screen and false shows an in-place login message
     * instead.
     */
    boolean isVisible = false;
    private TabLayout mSlidingTabLayout;
    /**
     * Set true only after a request is fired and back to false in either listener callback; while
     * true, loadDataFromServer returns at once and tab touches are consumed.
     */
    boolean isLoading =false;
    //MARK:-Inner CLass
    public static class BookingListGrouping
    {
        /**
         * UPCOMING 0 matches tab position 0; the value is sent unchanged as the showHistory
         * request parameter, so 1 asks for history.
         */
        public static int HISTORY = 1;
        public static int UPCOMING = 0;
    }
    /**
     * Per-tab flags saying whether that tab's cache holds a server reply; a false flag makes a tab
     * switch fetch instead of reusing the cache.
     */
    public static class BookingLoadedInitially
    {
        protected boolean UPCOMING = false;
        protected boolean HISTORY = false;
    }
    //MARK:-Variable Declaration
    public int groupBy = BookingListGrouping.UPCOMING;
    public BookingLoadedInitially loaded =new BookingLoadedInitially();

    /**
     * Per-tab caches filled by successful replies; list is what the adapter shows, refilled from a
     * cache or a reply before each notifyDataSetChanged.
     */
    public ArrayList<BLScheduleItem> upComingList = new ArrayList<>();
    public ArrayList<BLScheduleItem> historyList = new ArrayList<>();
    public ArrayList<BLScheduleItem> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl_schedule_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this,true);
        updateActionBar();
        findViewById(R.id.group_by).setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BLMyBookingListAdapter((this));
        recyclerView.setAdapter(adapter);

        // The adapter gets list once here; later updates change list in place and call
        // notifyDataSetChanged rather than passing a new list.
        this.adapter.setData(this.list);

        // The sticky headers read from the same adapter, so they follow the same data.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(this.adapter);
        recyclerView.addItemDecoration(headersDecor);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches without the progress wheel, because the refresh spinner
                // is already showing.
                loadDataFromServer(false);

            }
        });
        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Opens the details screen for the tapped booking with the item and module
                        // parcelled; its result returns to onActivityResult under
                        // ACTIVITY_OPENED_FROM_MY_BOOKINGS.
                        BLScheduleItem  item = adapter.getItem(position);

                        Intent intent = new Intent(BLMyBookingsViewActivity.this, BLActivityScheduleDetails.class);
                        intent.putExtra("BLScheduleItem_PARCEL_KEY", Parcels.wrap(BLScheduleItem.class, item));
                        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, getModule()));
                        intent.putExtra("from" ,BLActivityScheduleDetails.CalledFrom.BL_MY_BOOKINGS);
                        startActivityForResult(intent, ACTIVITY_OPENED_FROM_MY_BOOKINGS);
                    }
                })
        );
        //Sliding tab
        mSlidingTabLayout = findViewById(R.id.group_by);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(), MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());

        //Disabling touch event for tab bar if a loading is happening
        try {
            // The tab strip is taken as the TabLayout's first child. Each tab view gets a touch
            // listener that returns isLoading, so while a request runs the touch is consumed and
            // the tab cannot be selected. If the child is missing, the NullPointerException is
            // caught and the tabs stay touchable.
            LinearLayout tabStrip = ((LinearLayout)mSlidingTabLayout.getChildAt(0));

            for(int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return  isLoading;
                    }
                });
            }
        }
        catch (NullPointerException exception)
        {

        }
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try
                {
                    recyclerView.bringToFront();
                    flashMessage.hide(false);
                }
                catch (Exception ex)
                {
                }
                // Position 0 is upcoming and any other position is history. Each branch reuses its
                // cache when it is loaded and otherwise fetches with the wheel; the reply lands in
                // the cache for the groupBy set here.
                if(tab.getPosition() == 0){
                    // First tab selected
                    groupBy = BookingListGrouping.UPCOMING;

                    if(!loaded.UPCOMING) {
                        loadDataFromServer(true);
                    }else {
                        list.clear();
                        list.addAll(upComingList);
                        adapter.notifyDataSetChanged();
                    }

                }else{
                    // Second tab selected
                    groupBy = MyBookingsListAdapter.BookingListGrouping.HISTORY;
                    if(!loaded.HISTORY) {
                        loadDataFromServer(true);
                    }else {
                        list.clear();
                        list.addAll(historyList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Initial fetch for the default UPCOMING tab.
        loadDataFromServer(true);
        flashMessage = findViewById(R.id.flash_message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from details reloads only when GSBus reports that the bookings need updating,
        // and it shows the refresh spinner instead of the wheel.
        if (requestCode == ACTIVITY_OPENED_FROM_MY_BOOKINGS)
        {
            if (GSBus.getInstance().isNeedToUpdateBookingsList())
            {
                loadDataFromServer(false);
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        else if (requestCode == BLLoginActivity.REQUEST_LOGIN) {

            // A completed login hides the login message and reloads; any other result shows the
            // login message again.
            if (resultCode == BLLoginActivity.RESULT_LOGGED_IN)
            {
                flashMessage.hide(false);
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer(false);
            }
            else {

                showLoginFlashMessage();
            }
        }

        // && binds tighter than ||, so this runs for a changed booking from details, or for
        // RESULT_LOGGED_IN from any request code. It marks the other tab's cache stale so that a
        // later switch refetches, then asks for a load with the wheel. When an earlier branch
        // above already fired a request, isLoading makes this call return at once.
        if (requestCode == ACTIVITY_OPENED_FROM_MY_BOOKINGS && resultCode == BLActivityScheduleDetails.RESULT_BOOKING_CHANGED || resultCode == BLLoginActivity.RESULT_LOGGED_IN){

            if (groupBy == BookingListGrouping.HISTORY)
            {
                loaded.UPCOMING = false;
            }
            else
            {
                loaded.HISTORY = false;
            }
            loadDataFromServer(true);
        }
    }
    public int getGroupBy()
    {
        return groupBy;
    }
    //MARK:-Overridden Methods
    @Override
    public BLModule getModule() {
        return (BLModule) super.getModule();
    }

    protected void userDidClickOnLoginButton() {
        openLoginActivity();
    }

    //MARK:-ChangeListener

    public void didChangeListViewData()
    {
        // Uses the adapter's count after list was refilled. Zero shows a tab-specific empty
        // message without a button; any other count hides the flash message. A
        // NullPointerException while filling the message is swallowed.
        if (adapter.getItemCount()==0)
        {

            try {

                if (getGroupBy() == BookingListGrouping.UPCOMING) {
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_upcomming_nodata_found));
                    flashMessage.hideButton();
                }
                else {
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_history_nodata_found_summary));
                    flashMessage.hideButton();
                }
                flashMessage.present();
            }
            catch (NullPointerException r)
            {

            }
        }
        else
        {
            flashMessage.hide(false);
        }
    }
    /**
     * Shared by every request from loadDataFromServer; both callbacks post their work to the UI
     * thread and end by clearing isLoading.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<BLMyBookingsRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient apiClient, final BLMyBookingsRequest response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The target cache is chosen by groupBy when the reply arrives. For example,
                    // with groupBy HISTORY (1) a reply replaces historyList, sets loaded.HISTORY
                    // and then replaces list. A null response skips this block but still updates
                    // the empty-state message and clears the loading state.
                    if (response != null)
                    {
                        if (getGroupBy() == BookingListGrouping.UPCOMING)
                        {
                            upComingList.clear();
                            upComingList.addAll(response.list);
                            loaded.UPCOMING = true;
                        }
                        else {
                            historyList.clear();
                            historyList.addAll(response.list);
                            loaded.HISTORY = true;
                        }

                        list.clear();
                        list.addAll(response.list);
                        adapter.notifyDataSetChanged();

                        mSlidingTabLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    didChangeListViewData();
                    hideProgressWheel(false);
                    isLoading =false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient apiClient, final MFResponseError errorResponse) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    // On failure the current tab's cache and the visible list are emptied, but its
                    // loaded flag is left as it was.
                    if (getGroupBy() == BookingListGrouping.UPCOMING)
                    {
                        upComingList.clear();
                    }
                    else {
                        historyList.clear();
                    }

                    list.clear();
                    adapter.notifyDataSetChanged();

                    hideProgressWheel(false);
                    // An authentication error hands off to refreshToken. Other errors show the
                    // server's title and description with a retry button that reloads without the
                    // wheel.
                    if (errorResponse.getCode() == MFResponseError.AUTHENTICATION_ERROR)
                    {
                        refreshToken();
                    }
                    else {

                        flashMessage.setTitleText(errorResponse.getTitle());
                        flashMessage.setSubTitleText(errorResponse.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.showButtonIcon();
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                try {
                                    flashMessage.hide(true);
                                    swipeRefreshLayout.setRefreshing(true);
                                    loadDataFromServer(false);
                                }
                                catch (Exception r)
                                {
                                }
                                flashMessage.hide(true);
                            }
                        });
                        flashMessage.present();
                    }
                    isLoading =false;
                }
            });
        }
    };

    private void loadDataFromServer(final boolean showWheel)
    {
        // A call made while a request is in flight is dropped, not queued.
        if (isLoading)
        {
            return;
        }
        // A NullPointerException anywhere below is swallowed; if it is thrown before the request
        // fires, isLoading stays false and nothing is shown.
        try {

            final AppUser user = getBLUser();

            // With no user nothing is fetched: the login screen opens if isVisible is true,
            // otherwise the login flash message shows, and the refresh spinner stops.
            if (user==null)
            {
                if (isVisible)
                    openLoginActivity();
                else
                    showLoginFlashMessage();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // A user without a token gets refreshToken instead of a request; didUpdatedToken below
            // reloads with the wheel.
            if (hasBlUser() && (getBLUser().getToken()==null))
            {
                refreshToken();
                return;
            }

            if(showWheel) {
                showProgressWheel();
            }

            BLMyBookingsRequest request = new BLMyBookingsRequest(getModule().getBaseUrl(),listener);

            // showHistory carries groupBy, 0 for upcoming and 1 for history; the token header uses
            // the user read at the start of this call.
            request.addParam("showHistory",getGroupBy());
            request.addHeader("apikey", getModule().getApiKey());

            if (user!=null)
                request.addHeader("token",user.getToken());

            request.fire();
            isLoading =true;
        }
        catch (NullPointerException ex)
        {}

    }

    private void openLoginActivity()
    {

        BLLoginActivity.call(this, getModule(), getSourceInfo());
    }
    /**
     * Shows a not-logged-in message whose button opens the login screen and then hides the
     * message; any exception while building it is swallowed.
     */
    public  void showLoginFlashMessage(){
        try {

            flashMessage.setTitleText(getString(R.string.gs_activity_booking_list_not_logged_in_error_description));
            flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    try {
                        userDidClickOnLoginButton();
                    }
                    catch (Exception r)
                    {

                    }
                    flashMessage.hide(true);
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        }
        catch (Exception r)
        {
        }
    }


    @Override
    public void didFailedToUpdatedToken(MFResponseError error)
    {
        super.didFailedToUpdatedToken(error);

        // A non-network failure logs out, removes the stored user for this module's provider,
        // reloads and opens the login screen. A network failure shows the error with a retry
        // button that reloads with the wheel.
        if (!error.isANetWorkError())
        {
            LogoutManager.logout(getModule().getProviderIdAsString(), null);
            AppUser.removeUserByProvider(getModule().getProviderIdAsString());

            loadDataFromServer(true);
            openLoginActivity();
        }
        else {
            flashMessage.setTitleText(error.getTitle());
            flashMessage.setSubTitleText(error.getDescription());
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadDataFromServer(true);
                    flashMessage.hide(true);
                }
            });
            flashMessage.present();
        }
    }
    @Override
    public void didUpdatedToken()
    {

        // A refreshed token resumes the load with the progress wheel.
        loadDataFromServer(true);
    }
}
