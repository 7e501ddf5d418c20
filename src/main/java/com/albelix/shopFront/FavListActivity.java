/*
 * Shows the videos returned by GetFavVideos as a paged, pull-to-refresh list and reloads page 1
 * every time the screen resumes. onCreate wires up the list and the scroll and refresh listeners,
 * and onResume posts the first load. Every load goes through loadData, which fires the request and
 * handles the reply on the UI thread. pageNo, isLoading and isPageLock are shared by the listeners
 * and loadData: scrolling to the last row raises pageNo, while resume, refresh and retry reset it
 * to 1. Page 1 replaces the rows, later pages append to them, and an empty page stops further
 * paging.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.adapter.FavListAdapter;
import com.albelix.shopFront.api.GetFavVideos;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

public class FavListActivity extends BaseActivity {

    RecyclerView listView;
    TextView title ;
    /**
     * Initial list handed to the adapter; later loads pass other lists to setData, so current rows
     * are read back through playListAdapter.getData().
     */
    public ArrayList<Object> rows = new ArrayList<Object>();
    private FlashMessage flashMessage;

    /**
     * Page sent as the "page" query parameter; resume, refresh and retry reset it to 1, and only
     * the scroll listener raises it.
     */
    int pageNo = 1;
    /**
     * True from just before a request fires until its reply handler runs, which keeps the scroll
     * listener from asking for more pages in the meantime.
     */
    boolean isLoading = false;
    /**
     * Set before every page-1 load, then replaced by whether that reply was empty; while it is
     * true, loadData refuses pages above 1.
     */
    boolean isPageLock = false;
    public static final String SHOPFRONT__ID = "shopFrontId";
    private FavListAdapter playListAdapter;
    private String collectionId;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.fav_list_activity );

        ActionBarUtils.setActionBar( this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        // Used only as the "shopfront-widgetId" value in load events; it stays null when the
        // intent lacks the extra.
        if (null == collectionId) {
            try {
                collectionId = getIntent().getStringExtra(SHOPFRONT__ID);
            }catch(NullPointerException ne){
            }
        }
        // The result is discarded, but the cast inside throws ClassCastException here if the
        // module is not a ShopFrontModule.
        getshopFrontModule();


        listView =  findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);
        playListAdapter = new FavListAdapter(this,rows);
        listView.setAdapter(playListAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {

                    // Needs rows and the last row fully visible: with 20 rows, index 19 on screen
                    // moves pageNo from 1 to 2 and calls loadData.
                    if (linearLayoutManager != null && !playListAdapter.getData().isEmpty() && linearLayoutManager.findLastCompletelyVisibleItemPosition() == playListAdapter.getData().size() - 1) {
                        //bottom of list!
                        pageNo++ ;
                        loadData();
                    }
                }
            }
        });


        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Page 1 always passes loadData's guard; the lock keeps later pages out
                        // until this reply shows whether more exist.
                        pageNo = 1;
                        isPageLock = true;

                        loadData();
                    }
                }
        );

        flashMessage = findViewById(R.id.flash_message);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, not just the first, so returning to the screen refetches page 1
        // and drops any later pages. It is queued on the view, and either reply handler stops the
        // spinner started here.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fetching data from server
                swipeRefreshLayout.setRefreshing(true);
                pageNo = 1;
                isPageLock = true;
                loadData();
            }
        });
    }

    private void loadData(){

        // Page 1 always fires; a higher page fires only when nothing is in flight and the lock is
        // clear. With pageNo 3 and the lock set, the else branch just hides the flash message and
        // progress wheel.
        if (!((isLoading || isPageLock) && pageNo > 1)) {
            GetFavVideos favVideosApi = new GetFavVideos(new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(final SLApiClient request, final Object result) {
                    runOnUiThread(new Runnable()  {
                        public void run() {
                            isLoading = false;
                            ArrayList<Object> data = new ArrayList<>();
                            // Later pages add to the list the adapter already holds, so earlier
                            // rows stay.
                            if(pageNo!=1){
                                data = playListAdapter.getData();
                            }

                            final ArrayList<PlayListItem> list = (ArrayList<PlayListItem>)result;
                            // An empty page sets the lock, so further pages are refused until a
                            // refresh, retry or resume.
                            isPageLock = list.isEmpty();
                            // Items are appended as they arrive, with no header rows.
                            for (PlayListItem listItem : list) {
                                data.add(listItem);
                            }

                            getActiveActionBar().setTitle(App.instance().getString(R.string.My_Lib_landing_fav_menu_title));
                            swipeRefreshLayout.setRefreshing(false);
                            playListAdapter.setData(data);
                            flashMessage.hide(false);
                            // Only an entirely empty list shows the no-results message, and it
                            // shows without its button.
                            if(null == data || data.size() == 0 ){
                                flashMessage.setSubTitleText(getString(R.string.search_no_results_title_label));
                                flashMessage.hideButton();
                                flashMessage.present();
                            }

                            hideProgressWheel(true);
                            KinesisEventLog log = getEventLogger();
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_COMPLETED_VIDEOS_LOAD_SUCCESS.getValue());
                            log.addBodyParam("shopfront-widgetId", collectionId);
                            log.setSLApiDetails(request, true);
                            log.save();
                            log.submit();

                        }
                    });
                }

                @Override
                public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                    runOnUiThread(new Runnable()  {
                        public void run() {

                            // Any failure, even on a later page, clears all rows and shows the
                            // error with a retry button.
                            isLoading = false;
                            ArrayList<Object> data = new ArrayList<Object>();
                            playListAdapter.setData(data);
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage from) {

                                    flashMessage.hide(true);
                                    //recalc API request
                                    pageNo = 1;
                                    // Retry restarts from page 1 like a pull-to-refresh, but shows
                                    // the progress wheel instead of the refresh spinner.
                                    isPageLock = true;
                                    loadData();

                                    // SHOW PROGRESSIVE WHEEL
                                    showProgressWheel();


                                }
                            });

                            flashMessage.present();

                            hideProgressWheel(true);
                            KinesisEventLog log = getEventLogger();
                            log.setApiError(error);
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_COMPLETED_VIDEOS_LOAD_FAILED.getValue());
                            log.addBodyParam("shopfront-widgetId", collectionId);
                            log.setSLApiDetails(request, false);
                            log.save();
                            log.submit();


                        }
                    });
                }
            });
            // Forwards under the same key each intent extra whose key starts with "client_" and
            // whose value is non-null; shopFrontId is not sent.
            Bundle clientQueryParams = getIntent().getExtras();
            if (null != clientQueryParams) {
                for (String key : clientQueryParams.keySet()) {
                    if (key.startsWith("client_")) {
                        if (null != clientQueryParams.get(key)) {
                            favVideosApi.addQueryParam(key, clientQueryParams.get(key));
                        }
                    }

                }
            }

            favVideosApi.addQueryParam("page", pageNo);



            // Set before firing so the scroll listener and the guard treat the request as in
            // flight.
            isLoading = true;
            favVideosApi.fire();
        } else {
            flashMessage.hide(false);
            hideProgressWheel(true);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    //****************************************************** MODULE
    public ShopFrontModule getshopFrontModule()
    {
        return((ShopFrontModule) getModule());
    }


}
