/*
 * Shows a paged list of recently viewed videos, grouped under day headers, with pull-to-refresh
 * and loading of further pages on scroll. onCreate wires the list, the scroll listener and the
 * refresh listener, then posts the first load of page 1. loadData sends the request with the page
 * number and any intent extras whose keys start with "client_". Its callbacks run on the UI
 * thread, where they rebuild or extend the adapter's list, show a flash message when the list is
 * empty or the request fails, and log the outcome. The fields pageNo, isLoading and isPageLock
 * carry the paging state between these calls.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.adapter.RecentlyViewedAdapter;
import com.albelix.shopFront.api.GetRecentlyViewedApi;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;

public class RecentlyViewedActivity extends BaseActivity {

    /**
     * Its data list is what the scroll check measures and what later pages are appended to.
     */
    private RecentlyViewedAdapter playListAdapter;
    private String collectionId;
    RecyclerView listView;
    /**
     * Only the starting list given to the adapter; every load hands the adapter a list through
     * setData, so read current items from playListAdapter.getData() instead.
     */
    public ArrayList<Object> rows  = new ArrayList<>();
    TextView title;
    /**
     * One-based page sent as the pageNo query parameter; refresh, retry and the first load reset
     * it to 1, and reaching the list's end raises it by one.
     */
    int pageNo = 1;
    /**
     * True from fire() until either callback clears it, so the scroll listener cannot start a
     * second request while one is pending.
     */
    boolean isLoading = false;
    /**
     * Set when a page comes back empty, meaning no more pages; refresh and retry also set it, but
     * it never blocks page 1 because loadData only checks it above page 1.
     */
    boolean isPageLock = false;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;

    public final static String SHOPFRONT__ID = "shopFrontId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recently_viewed_videos_activity);

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        this.getActiveActionBar().setTitle("");


        // The id is only used as the widget id in the load event logs.
        if (collectionId == null) {
            try {
                collectionId = getIntent().getStringExtra(SHOPFRONT__ID);
            } catch (NullPointerException n) {

            }
        }

        ShopFrontModule mod = getshopFrontModule();


        listView = findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());
        LinearLayoutManager viewManager = new LinearLayoutManager(this);
        viewManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(viewManager);
        playListAdapter = new RecentlyViewedAdapter(this, rows);
        listView.setAdapter(playListAdapter);
        // Loads the next page once the user has scrolled the last row fully into view.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if( !isLoading) {
                    // With 20 rows, reaching position 19 fully visible raises pageNo and calls
                    // loadData; an empty list never pages.
                    if (lm != null && !playListAdapter.getData().isEmpty() && lm.findLastCompletelyVisibleItemPosition() == playListAdapter.getData().size() - 1) {

                        pageNo++;
                        loadData();
                    }
                }
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        // Pull-to-refresh restarts from page 1, and the success callback then replaces the list
        // instead of appending.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                isPageLock = true;
                loadData();
            }
        });

        flashMessage = findViewById(R.id.flash_message);

        // Queued on the view so it runs after onCreate returns, showing the spinner while the
        // first page loads.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                pageNo = 1;
                isPageLock = true;
                loadData();
            }
        });



        this.getActiveActionBar().setTitle(App.instance().getString(R.string.My_Lib_landing_recently_viewed_menu_title));

    }


    /**
     * Fetches page pageNo and hands the result to the callbacks below, which keep the
     * header-and-video list in the adapter.
     */
    private void loadData() {
        // Paging past page 1 stops here while a request is pending or after an empty page; page 1
        // always goes through, so refresh and retry work even when the lock is set.
        if (isLoading || isPageLock) {
            if (pageNo > 1) {
                flashMessage.hide(false);
                hideProgressWheel(true);
                return;
            }
        }

        GetRecentlyViewedApi recentlyViewedApi = new
                GetRecentlyViewedApi(
                new SLApiClient.ResultListener() {
                    @Override
                    public void onSuccessResponse(SLApiClient request, Object response) {
                        // Both callbacks move their work onto the UI thread because they touch
                        // views and the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;

                                String sessionStartDay = "";
                                ArrayList<Object> itemModels = new ArrayList<>();

                                // Page 1 starts a new list so stale rows go away; later pages add
                                // onto the adapter's current list.
                                if (pageNo != 1) {
                                    itemModels = playListAdapter.getData();
                                }

                                // The last element is taken to be a video, since every day header
                                // added below is followed by its video.
                                if (itemModels != null && !itemModels.isEmpty()) {
                                    PlayListItem entry = (PlayListItem) itemModels.get(itemModels.size() - 1);
                                    sessionStartDay = entry.getSessionStart();
                                }

                                ArrayList<PlayListItem> videos = (ArrayList<PlayListItem>) response;
                                // An empty page locks further paging until the next refresh.
                                isPageLock = videos.isEmpty();

                                // Adds a day header each time the day changes from the row before;
                                // e.g. after a last row on day A, videos A, B, B give A-video,
                                // header B, B-video, B-video.
                                for (PlayListItem video : videos) {

                                    String day = video.getSessionStart();
                                    if (!sessionStartDay.equals(day)) {
                                        itemModels.add(day);
                                    }
                                    itemModels.add(video);
                                    sessionStartDay = day;
                                }


                                swipeRefreshLayout.setRefreshing(false);
                                playListAdapter.setData(itemModels);

                                flashMessage.hide(false);

                                // An empty first page shows the no-results message with no button.
                                if (itemModels == null || itemModels.size() == 0) {
                                    flashMessage.setSubTitleText(getString(R.string.search_no_results_title_label));
                                    flashMessage.hideButton();

                                    flashMessage.present();
                                }
                                hideProgressWheel(true);

                                // Records the successful load with the widget id and request
                                // details.
                                KinesisEventLog log = getEventLogger();
                                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_RECENTLY_VIEWED_LOAD_SUCCESS.getValue());
                                log.addBodyParam("shopfront-widgetId", collectionId);
                                log.setSLApiDetails(request, true);
                                log.save();
                                log.submit();

                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(SLApiClient request, MFResponseError error) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                // On failure the list is emptied so the error message stands
                                // alone.
                                ArrayList<Object> itemModels = new ArrayList<>();

                                playListAdapter.setData(itemModels);


                                swipeRefreshLayout.setRefreshing(false);
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                flashMessage.setReTryButtonText(getString(R.string.re_try));

                                // Retry goes back to page 1 and reloads, showing the progress
                                // wheel until a callback hides it.
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage fm) {
                                        flashMessage.hide(true);
                                        pageNo = 1;
                                        isPageLock = true;

                                        loadData();
                                        showProgressWheel();

                                    }
                                });
                                flashMessage.present();
                                hideProgressWheel(true);

                                KinesisEventLog log = getEventLogger();
                                log.setApiError(error);
                                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_RECENTLY_VIEWED_LOAD_FAILED.getValue());
                                log.addBodyParam("shopfront-widgetId", collectionId);
                                log.setSLApiDetails(request, false);
                                log.save();
                                log.submit();

                            }
                        });

                    }
                }
        );


        // Passes every non-null intent extra whose key starts with "client_" to the request as a
        // query parameter of the same name.
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("client_")) {
                    if (bundle.get(key) != null)
                        recentlyViewedApi.addQueryParam(key, bundle.get(key));
                }
            }
        }

        recentlyViewedApi.addQueryParam("pageNo", pageNo);

        // Set just before fire so no scroll event can trigger a duplicate request.
        isLoading = true;


        recentlyViewedApi.fire();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Casts the base class module, assuming this screen is always opened for a ShopFrontModule.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

}
