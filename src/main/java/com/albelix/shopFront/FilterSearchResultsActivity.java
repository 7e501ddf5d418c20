/*
 * Shows the results of a tag filter chosen on an earlier screen. The selected tag sections arrive
 * in the launching intent. loadData turns them into a request body, adding the account id, the
 * shopfront id, any client_ extras and the filter config id, and then fires it. The success
 * callback fills the list and shows an empty-state message when nothing came back. The error
 * callback shows the error with a retry button. Both callbacks log an analytics event. Loading
 * runs once when the screen opens and again on every pull-to-refresh.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.FilterSearchResultsAdapter;
import com.albelix.shopFront.api.GetFilterResultsApi;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.parceler.Parcels;

/**
 * Hosts the filter results list; the Filter button closes it.
 */
public class FilterSearchResultsActivity extends BaseActivity {



    /**
     * Shopfront id from the launching intent; it is sent as shopfrontId and logged as both
     * sourceId and widgetId, and stays null if the extra is missing.
     */
    private String collectionId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FilterSearchResultsAdapter playListAdapter;

    RecyclerView listView;

    TextView title,filter;
    /**
     * Sent as filterConfigId only when the intent carried it.
     */
    private String tagFilterConfigId;


    private FlashMessage flashMessage;
    /**
     * Tag sections with their selection flags as the user left them; loadData walks this list, so
     * it must be set before the first load.
     */
    public ArrayList<TagGroupSection> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_serach_results_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        // Unwrapped before any load is scheduled because loadData iterates these sections to build
        // the request body.
        rows = Parcels.unwrap(this.getIntent().getParcelableExtra("TagGroupSection_PARCEL_KEY"));
        try {
            tagFilterConfigId = this.getIntent().getStringExtra("TagGroupConfig_PARCEL_KEY");
        }
        catch(NullPointerException e) {}

        if (collectionId == null) {
            try {
                // getStringExtra returns null when the extra is absent, so collectionId can stay
                // null and the shopfrontId param is then skipped.
                collectionId = this.getIntent().getStringExtra("detail_view_article_id");
            }
            catch(NullPointerException e) {}
        }
        title = findViewById(R.id.title);
        filter = findViewById(R.id.filter);
        title.setText(getResources().getString(R.string.shopfront_filter_results));
        filter.setText(getResources().getString(R.string.filter_button_label));

        // Closes this screen so the user goes back to whatever launched it, normally to change the
        // filter.
        filter.setOnClickListener(v -> {
            finish();
        });

        listView = findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        // Starts with no data; the list is filled only when the first successful response arrives.
        playListAdapter = new FilterSearchResultsAdapter(this, null);
        listView.setAdapter(playListAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        flashMessage = findViewById(R.id.flash_message);

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // actually show while the request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });



    }

    //method to call the api service for getting the search results
    private void loadData() {
       // The listener is built first, body params are added afterwards, and fire is called last;
       // both callbacks switch to the UI thread because they touch views.
       GetFilterResultsApi api = new GetFilterResultsApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient query, final Object object) {

                FilterSearchResultsActivity.this.runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {

                        final ArrayList data =  (ArrayList)object;
                        getActiveActionBar().setTitle("");
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(data);
                        // Clears any earlier error or empty message before deciding whether the
                        // new result is empty.
                        flashMessage.hide(false);
                        // A null or empty list counts as no results; the empty-state message has
                        // no button, unlike the error state.
                        if(data == null || data.size() == 0) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();
                        }



                        hideProgressWheel(true);
                        KinesisEventLog event = getEventLogger();
                        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        event.addHeaderParam("sourceId", collectionId);
                        event.addBodyParam("shopfront-widgetId", collectionId);
                        event.setSLApiDetails(query, true);
                        event.save();
                        event.submit();


                    }
                });

            }

            @Override
            public void onErrorResponse(final SLApiClient query, final MFResponseError error) {

                FilterSearchResultsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry hides the message, sends a fresh request with the current
                        // selections and shows the progress wheel.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage flashMessage) {
                                FilterSearchResultsActivity.this.flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);
                        KinesisEventLog event = getEventLogger();
                        event.setApiError(error);
                        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        event.addHeaderParam("sourceId", collectionId);
                        event.addBodyParam("shopfront-widgetId", collectionId);
                        event.setSLApiDetails(query, false);
                        event.save();
                        event.submit();

                    }
                });
            }
        });


        // For each section, collects the ids of its selected items plus every related tag id of
        // those items. For example, section s1 with selected item a (related b, c) and unselected
        // item d sends s1 = [a, b, c]. Sections with nothing selected are left out, and duplicate
        // ids are not removed.
        for (TagGroupSection tagGroupSection:rows){
            ArrayList<String> ids = new ArrayList<>();

            for(TagGroupListItem item:tagGroupSection.items){
                if(item.isSelected){
                    ids.add(item.id);
                    for(String tag: item.relativeTagIds){
                        ids.add(tag);
                    }
                }
            }
            if(!ids.isEmpty()){
                api.addBodyParam(tagGroupSection.id,new JSONArray(ids));
            }
        }

        // The account id is added only when one is known.
        String accountId = Config.getCurrentAccountId();
        if (accountId != null) {
            api.addBodyParam("accountId", accountId);
        }

        if (collectionId!=null){
            api.addBodyParam("shopfrontId", collectionId);
        }

        // Every intent extra whose key starts with client_ is forwarded as a body param under the
        // same key; for example, client_level = 2 is sent as client_level: 2. Null values are
        // skipped.
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            for (String key: extras.keySet()) {
                if (key.startsWith("client_")) {
                    Object objVal = extras.get(key);
                    if (objVal != null)
                        api.addBodyParam(key, objVal);
                }
            }
        }

        if (tagFilterConfigId!=null){
            api.addBodyParam("filterConfigId",tagFilterConfigId);
        }



        api.fire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Casts the base module to the shop-front type; this only works when the screen was opened for
     * a shop-front module.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule)super.getModule();
    }
}
