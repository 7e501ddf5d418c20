/*
 * Club picker screen where the user searches for clubs by text and chooses one. initSearch wires
 * up the SearchView. A submitted query, or an automatic term, is stored in queryString, and
 * loadClubs fires a ClubSearchRequest whose replies come back to clubAPIListener. The automatic
 * term comes from Config, or from the "searchTerm" intent extra when that is set. On the UI
 * thread, that listener replaces clubList, refreshes the adapter, the flash message and the
 * spinner, and logs a Kinesis event. Tapping a result makes it the default club, opens
 * SplashActivity or MainActivity, and finishes the activities below it in the task.
 */
package com.albelix.clubsearch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.AdapterClubSearchList;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncDataProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import java.util.ArrayList;

public class ClubSearchActivity extends BaseActivity {

    public static final int CLUBS_SEARCH_REQUEST = 11;
    public static final int CLUBS_SEARCH_RESULT = 12;

    protected ListView mList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    private AdapterClubSearchList adapter;

    private SearchView searchView;
    /**
     * The last submitted or auto-filled term. Pull-to-refresh and the retry button both search
     * again with it.
     */
    private String queryString = null;
    /**
     * Replaced on each successful search; updateTable hands it to the adapter.
     */
    private ArrayList<Club> clubList = null;

    private ImageView backgroundImage = null;
    private static final  String TAG = "com.albelix.clubsearch.ClubSearchActivity";
    private boolean hasParentActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_search);

        getActiveActionBar().setTitle(getString(R.string.Select_Your_Club));
        // The second argument is true only when at least one club is already stored.
        ActionBarUtils.setActionBar(this, Club.getAll().size() > 0);
        updateActionBar();

        try {
            // A missing extra gives false. Any exception while reading the intent is ignored,
            // leaving the flag false.
            hasParentActivity = getIntent().getBooleanExtra("HAS_PARENT_ACTIVITY", false);
        } catch (Exception ignore) {
        }

        flashMessage = findViewById(R.id.flash_message);

        mList = findViewById(R.id.list_view);
        // Starts empty and is filled only when updateTable runs after a successful search.
        adapter = new AdapterClubSearchList(ClubSearchActivity.this, new ArrayList<Club>());
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter's current data, which is the latest search result.
                Club club = adapter.getItem(position);

                // make the selected club the default one
                try {
                    // This call sits inside the try block. If it throws, the club is not made
                    // default, no screen is opened and the exception is only logged.
                    Config.getCurrentAccountId();

                    Club.setAsDefaultClub(club);

                    // When the splash screen is needed, the app starts again through
                    // SplashActivity. Otherwise the installation is flagged and updated, and
                    // MainActivity opens directly.
                    if (Utils.needToLoadSplashScreen()) {
                        Intent intent = new Intent(ClubSearchActivity.this, SplashActivity.class);
                        startActivity(intent);
                    } else {
                        // stay in home
                        // active club change, home layout will be changed
                        // update the installation
                        Config.updateNeedToUpdateAppInstallation(true);
                        AppSyncDataProvider.updateAppInstallation(null);
                        Intent intent = new Intent(ClubSearchActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    try {
                        // finishAffinity closes this activity and those below it in the task. If
                        // it throws, only this activity is finished.
                        ActivityCompat.finishAffinity(ClubSearchActivity.this);
                    } catch (Exception e) {
                        finish();
                    }

                    // The selection event is logged after the next screen has been started. A
                    // failure while logging reaches the outer catch and is only logged.
                    KinesisEventLog clubSelectedEvent = new KinesisEventLog();
                    clubSelectedEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SELECTED.getValue());
                    clubSelectedEvent.setSourceInfo(sourceInfo);
                    clubSelectedEvent.addHeaderParam("sourceId", null);
                    clubSelectedEvent.addBodyParam("clubName",club.getName());
                    clubSelectedEvent.addBodyParam("clubId",club.getId());
                    clubSelectedEvent.addBodyParam("clubSelectedFrom","ClubSearchList");
                    clubSelectedEvent.save();
                    clubSelectedEvent.submit();

                } catch (Exception e) {
                    Log.e(TAG, "Unable to add club to club list on persistent storage!", e);
                }
            }
        });

        // swipe refresh
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // Pull-to-refresh repeats the search with the stored queryString. When none is stored,
        // loadClubs only stops the spinner.
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClubs();
            }
        });

        backgroundImage = findViewById(R.id.background_image);
        backgroundImage.setColorFilter(MFStyle.getInstance().getThemeColor());
        backgroundImage.setAlpha(0.2f);

        initSearch();


    }

    private void initSearch() {

        searchView = findViewById(R.id.searchView);
        // The SearchView's internal bar is looked up by its AppCompat id so that its background
        // can be set to white.
        LinearLayout searchBar = searchView.findViewById(androidx.appcompat.R.id.search_bar);
        searchBar.setBackgroundColor(getResources().getColor(R.color.white));

        Utils.log(searchView);

        // The Config term is the default. A non-null "searchTerm" intent extra replaces it.
        String searchTerm = Config.getInstance().getAutoSearchTerm();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                queryString = query;

                swipeRefreshLayout.setRefreshing(true);
                loadClubs();

                // Returning false lets the SearchView also do its default handling of the submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        try {

            String term = getIntent().getStringExtra("searchTerm");
            if (term != null) {
                searchTerm = term;
            }

        } catch (Exception ignore) {

        }

        // This runs before the automatic term is copied into queryString, so on first creation
        // queryString is still null here.
        LogManager.logEvent(ServerLogRequest.EventType.CLUB_SEARCH, null, null,  EventSourceType.NATURAL,null, queryString, searchTerm);
        // A null or empty term starts no automatic search, and the list stays empty until the user
        // submits a query.
        if (searchTerm != null && searchTerm.length() > 0) {
            queryString = searchTerm;
            searchView.setQuery(searchTerm, false);
            // Keeps the search field from taking focus after the term has been filled in.
            searchView.setFocusable(false);
            // Posted so that the spinner and the load run later on the UI thread, after onCreate
            // has returned.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    loadClubs();

                }
            });
        }

    }

    private void loadClubs() {
        // For example, "gym" fires a ClubSearchRequest, while null or "" sends nothing and only
        // turns the spinner off.
        if (queryString != null && queryString.length() > 0) {
            ClubSearchRequest request = new ClubSearchRequest(this.clubAPIListener,  this.queryString);
            request.fire();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Both callbacks wrap their work in runOnUiThread, so they can be called from any thread.
     */
    BaseApiClient.Listener clubAPIListener = new BaseApiClient.Listener<ArrayList<Club>>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final ArrayList<Club> clubList) {
            runOnUiThread(new Runnable() {
                public void run() {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    // The parameter shadows the field, so the field is assigned explicitly through
                    // the outer instance.
                    ClubSearchActivity.this.clubList = clubList;
                    // Any earlier message is hidden first, so that only this result decides
                    // whether the "no clubs" message appears.
                    flashMessage.hide(false);

                    // An empty result shows a subtitle-only message with no button. updateTable
                    // still runs and empties the list.
                    if (clubList == null || clubList.size() == 0) {
                        flashMessage.setSubTitleText(getString(R.string.No_Clubs_are_found));
                        flashMessage.setTitleText(null);
                        flashMessage.hideButton();
                        flashMessage.present();

                    }
                    updateTable();
                    swipeRefreshLayout.setRefreshing(false);

                    KinesisEventLog clubSearchKinesisEventLog = new KinesisEventLog();
                    if(clubList.size() > 0){
                        clubSearchKinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SEARCH_SUCCESS.getValue());
                    } else {
                        clubSearchKinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SEARCH_NO_RESULTS.getValue());
                    }
                    clubSearchKinesisEventLog.setModule(getModule());
                    clubSearchKinesisEventLog.setSourceInfo(sourceInfo);

                    if(request!=null){
                        clubSearchKinesisEventLog.addApiParam("url",request.getUrl());
                        clubSearchKinesisEventLog.addApiParam("duration",request.getExecutionTime());
                        // For POST requests, postParams is logged as the body; for any other
                        // method, the same map is logged as query params.
                        if(request.getRequestMethod() == BaseApiClient.HTTPMethod.POST){
                            clubSearchKinesisEventLog.addApiParam("body",request.postParams);
                            clubSearchKinesisEventLog.addApiParam("params",null);
                        } else {
                            clubSearchKinesisEventLog.addApiParam("body",null);
                            clubSearchKinesisEventLog.addApiParam("params",request.postParams);
                        }
                    }
                    if(queryString != null && queryString.length() > 0){
                        clubSearchKinesisEventLog.addBodyParam("clubSearchTerm",queryString);
                    }
                    // The automatic term logged here is always the Config value, even when the
                    // intent extra replaced it for the search.
                    if(Config.getInstance().getAutoSearchTerm()!=null){
                        clubSearchKinesisEventLog.addBodyParam("autoSearchTerm",Config.getInstance().getAutoSearchTerm());
                    } else{
                        clubSearchKinesisEventLog.addBodyParam("autoSearchTerm",null);
                    }


                    // Success and status 200 are fixed values on this path; they are not read from
                    // the HTTP response.
                    clubSearchKinesisEventLog.addApiParam("success",true);
                    clubSearchKinesisEventLog.addApiParam("httpStatus",200);
                    clubSearchKinesisEventLog.save();
                    clubSearchKinesisEventLog.submit();
                }
            });

        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    // The error screen gets a retry button. Clicking it hides the message, shows
                    // the spinner and searches again with the same queryString.
                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage message) {
                            swipeRefreshLayout.setRefreshing(true);
                            flashMessage.hide(true);
                            loadClubs();
                        }
                    });
                    flashMessage.present();
                }
            });
        }
    };

    private void updateTable() {
        // The list is passed as it is, which after an error-free empty search is an empty list.
        adapter.setData(clubList);
    }


    @Override
    public void onBackPressed() {
        // When no club is stored at all, the whole task is closed so that the user does not return
        // to a screen without a club. Any exception from this is ignored, and finish() runs in
        // every case.
        if (Club.getAll().size() == 0) {
            try {
                ActivityCompat.finishAffinity(this);
            } catch (Exception e) {

            }
        }

        finish();

    }
}
