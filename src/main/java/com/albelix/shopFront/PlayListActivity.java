/*
 * Shows the playlist of one shopfront in a full-screen activity with pull-to-refresh. onCreate
 * resolves the shopfront id from the module, or else from an intent extra. It then builds the
 * list, adapter and refresh listener and posts the first load. loadData fires the playlist request
 * with no extra query parameters. Its callbacks run on the UI thread: they fill the adapter, or
 * show an error message with a retry button, and they log a success or failure event.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListAdapter;
import com.albelix.shopFront.api.GetPlayListApi;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;

public class PlayListActivity extends BaseActivity {

    private FlashMessage flashMessage;
    RecyclerView listView;
    private PlayListAdapter playListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String shopFrontId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event type is set before super.onCreate, so it is already in place while the base
        // class's onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_playlist_activity);
        if(getModule() != null) {
            setTitle(getModule().name);
        }
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The module's shopfront id takes priority. The "detail_view_article_id" extra is used
        // only when the module is absent or has no id. If both are missing, the id stays null and
        // the request is fired with null.
        if(getshopFrontModule()!=null) {
            shopFrontId = getshopFrontModule().getShopFrontId();
        }
        if(shopFrontId == null) {
            try {
                shopFrontId = getIntent().getStringExtra("detail_view_article_id");
            }
            catch (NullPointerException e)
            {}
        }
        listView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels ;
        // The adapter starts empty and gets the screen width in pixels. Rows arrive through
        // setData in loadData.
        playListAdapter = new PlayListAdapter(this,null,screenWidth);
        listView.setAdapter(playListAdapter);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();

            }
        });
        // flashMessage must be assigned before the posted load below runs, because both callbacks
        // use it.
        flashMessage = findViewById(R.id.flash_message);
        // Posting defers the first load until the view's message queue runs, so the refresh
        // spinner shows on an attached layout.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    private void loadData() {
        GetPlayListApi getPlayListApi = new GetPlayListApi(shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient requestMade, final Object response) {
                // The callback may arrive off the main thread, and view changes must happen on the
                // UI thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList shopFrontModels = (ArrayList) response;
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(shopFrontModels);
                        // The message is hidden first and presented again only when the list is
                        // null or has 0 entries.
                        flashMessage.hide(false);
                        if(shopFrontModels == null || shopFrontModels.size() == 0){
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        // The shopfront id is recorded both as the "sourceId" header and as the
                        // "shopfrontId" body field.
                        KinesisEventLog logEvent = getEventLogger();
                        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_SUCCESS.getValue());
                        logEvent.addHeaderParam("sourceId", shopFrontId);
                        logEvent.setSLApiDetails(requestMade, true);
                        logEvent.addBodyParam("shopfrontId", shopFrontId);
                        logEvent.save();
                        logEvent.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient requestMade, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                // Retry hides the message, reloads and shows the progress wheel.
                                // The wheel is hidden again by whichever callback runs next.
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);
                        KinesisEventLog logEvent = getEventLogger();
                        logEvent.setApiError(error);
                        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_FAILED.getValue());
                        logEvent.addHeaderParam("sourceId", shopFrontId);
                        logEvent.setSLApiDetails(requestMade, false);
                        logEvent.addBodyParam("shopfrontId", shopFrontId);
                        logEvent.save();
                        logEvent.submit();
                    }
                });
            }
        });
        getPlayListApi.fire();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public ShopFrontModule getshopFrontModule() {
        // A null module passes the cast and yields null, which onCreate checks before reading the
        // shopfront id.
        return (ShopFrontModule)getModule();
    }
}
