/*
 * Shows one tag's detail screen: a header with image, title, subtitle and description, a list of
 * items, and a filter button that opens a bottom sheet. The first load uses GetTagInfo. Once
 * applyFilter stores tag group sections in `rows`, every later load, including pull-to-refresh and
 * retry, goes through GetFilterResultsApi and posts the selected tag ids grouped by tag group. The
 * filter path writes its results into `tagInfo.items`, so it depends on a tag info load having
 * already filled `tagInfo`. Intent extras whose keys start with "client_" are forwarded to both
 * requests and to the event logs, and every API callback switches to the UI thread before touching
 * views.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.TagListAdapter;
import com.albelix.shopFront.api.GetFilterResultsApi;
import com.albelix.shopFront.api.GetTagInfo;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Screen state lives in its fields: `tagInfo` holds the last loaded tag, and `rows` holds the
 * filter selection and decides which request loadData sends.
 */
public class TagListActivity extends BaseActivity {

    /**
     * Set by a successful tag info load and cleared by a failed one. The filter button ignores
     * taps while this is null, and updateView hides the header parts that it lacks.
     */
    private TagInfo tagInfo;

    TextView title ;
    MFRobotoTextView filter;
    RecyclerView listView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Each of these ids is read from the intent in onCreate and stays null when the extra is
     * absent. A null `collectionId` hides the filter button and sends an empty shopfront id to the
     * sheet and logs.
     */
    private String tagId;
    private String collectionId;
    public String tagFilterConfigId;


    /**
     * Intent extra key for the shopfront id. FILTER_CONFIG_ID is both an extra key and the
     * parameter name sent to both APIs.
     */
    public static final String SHOPFRONT__ID = "shopFrontId";
    public static final String FILTER_CONFIG_ID = "filterConfigId";
    private TagListAdapter playListAdapter;
    /**
     * Null until applyFilter is called, so the first load always takes the tag info path.
     */
    public ArrayList<TagGroupSection> rows;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list_activity);

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        // Tag id comes from the "detail_view_article_id" extra. The other two ids come from the
        // keys declared above.
        if(tagId == null){
            try {
                Intent intent = getIntent();
                tagId = intent.getStringExtra("detail_view_article_id");
            } catch (NullPointerException e){

            }
        }

        if(collectionId == null){
            try {
                Intent intent = getIntent();
                collectionId = intent.getStringExtra(SHOPFRONT__ID);
            } catch (NullPointerException e){

            }
        }

        if(tagFilterConfigId == null){
            try {
                Intent intent = getIntent();
                tagFilterConfigId = intent.getStringExtra(FILTER_CONFIG_ID);
            } catch (NullPointerException e){

            }
        }

        // Kept in a final local so the click listener below can hand it to the bottom sheet.
        final ShopFrontModule module = getshopFrontModule();


        filter = findViewById(R.id.filter);
        filter.setText(getResources().getString(R.string.filter_button_label));
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet needs loaded tag data, so taps before the first successful load, or
                // after a failed one, do nothing.
                if(tagInfo == null){
                    return;
                }
                FilterBottomSheetFragment bottomSheetFragment = new FilterBottomSheetFragment();
                bottomSheetFragment.tagInfo = tagInfo;
                // An empty string replaces a missing shopfront id so the sheet never receives
                // null.
                bottomSheetFragment.shopfrontId = (collectionId != null) ?collectionId : "";
                bottomSheetFragment.module = module;
                // The current selection is handed over so the sheet opens with what was chosen
                // before.
                bottomSheetFragment.rows = rows;
                // Back presses and outside touches cannot close the sheet.
                bottomSheetFragment.setCancelable(false);
                bottomSheetFragment.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitle);


                KinesisEventLog logger = getEventLogger();
                logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_OPEN_TAG_FILTER_PAGE.getValue());

                // Copies every non-null "client_" extra into the log body, the same way the
                // requests forward them.
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    for (String key : b.keySet()) {
                        if(key.startsWith("client_") && b.get(key) != null) {
                            logger.addBodyParam(key, b.get(key));
                        }
                    }
                }

                logger.addHeaderParam("sourceId", collectionId != null ? collectionId : "");
                logger.addBodyParam("shopfrontId", collectionId != null ?collectionId : "");
                // `tagInfo` is non-null here because of the early return above.
                logger.addBodyParam("tagId", tagInfo != null ?tagInfo.id : "");
                logger.addBodyParam("tagGroupId", tagInfo != null ?tagInfo.tagGroupId : "");


                logger.save();
                logger.submit();

                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

            }
        });


        listView = findViewById(R.id.recycler_view);

        // Vertical list with dividers. The adapter starts with no data until the first response
        // arrives.
        listView.addItemDecoration(new DividerItemDecoration());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(llm);

        playListAdapter = new TagListAdapter(this, null);
        listView.setAdapter(playListAdapter);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);


        // Pull-to-refresh reruns whichever load path loadData picks, so after a filter has been
        // applied it refreshes the filtered results.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    loadData();
            }
        });

        flashMessage = findViewById(R.id.flash_message);

        // Posted to the view's queue so the spinner is switched on after layout, and the first
        // load starts along with it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });

    }

    /**
     * Chooses the request by `rows`: null means no filter has been applied yet, so the full tag
     * info is fetched. Otherwise the filtered item list is fetched.
     */
    private void loadData(){

        if (this.rows == null){
            loadTagInfoData();
        }else {
            loadFilterData();
        }
    }
    /**
     * Builds a GetTagInfo request for `tagId`, adds the account id, filter config id and "client_"
     * extras as query parameters, then fires it. Both callbacks run their view work on the UI
     * thread.
     */
    private void loadTagInfoData() {
        GetTagInfo apiGetTagInfo = new GetTagInfo(tagId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Must be assigned before updateView and the title call below, because
                        // both read it.
                        tagInfo = (TagInfo) object;

                        updateView();
                        getActiveActionBar().setTitle((tagInfo != null && tagInfo.title != null) ? tagInfo.title : "");
                        swipeRefreshLayout.setRefreshing(false);

                        playListAdapter.setData(tagInfo.items);

                        // The message is always hidden first. It is shown again with a "no
                        // results" text only when the item list is null or empty, and without a
                        // button because there is nothing to retry.
                        flashMessage.hide(false);
                        if (tagInfo.items == null || tagInfo.items.size() == 0) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();

                        }

                        // Logs a tag detail success event keyed by the tag id, with the shopfront
                        // id as the widget id.
                        hideProgressWheel(true);
                        KinesisEventLog logger = getEventLogger();
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_TAG_DETAIL_LOAD_SUCCESS.getValue());
                        logger.addHeaderParam("sourceId", tagId);
                        logger.addBodyParam("shopfront-widgetId", collectionId);
                        logger.addBodyParam("tagId", tagId);
                        logger.setSLApiDetails(request, true);
                        logger.save();
                        logger.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError mfResponseError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing the tag makes updateView hide the image and text views, and it
                        // keeps the filter button inactive until a reload succeeds.
                        tagInfo = null;
                        updateView();

                        flashMessage.setTitleText(mfResponseError.getTitle());
                        flashMessage.setSubTitleText(mfResponseError.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry calls loadData again. Here `rows` is null, since the tag info path
                        // was taken, so the retry refetches the tag info.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage view) {
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();

                        hideProgressWheel(true);
                        KinesisEventLog logger = getEventLogger();
                        logger.setApiError(mfResponseError);
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_TAG_DETAIL_LOAD_FAILED.getValue());
                        logger.addHeaderParam("sourceId", tagId);
                        logger.addBodyParam("shopfront-widgetId", collectionId);
                        logger.addBodyParam("tagId", tagId);
                        logger.setSLApiDetails(request, false);
                        logger.save();
                        logger.submit();


                    }
                });

            }
        });


        // Query parameters are added only when present, and all of them before fire() sends the
        // request.
        String currentAccountId = Config.getCurrentAccountId();

        if(currentAccountId != null){
            apiGetTagInfo.addQueryParam("accountId", currentAccountId);
        }

        if(tagFilterConfigId != null){
            apiGetTagInfo.addQueryParam(FILTER_CONFIG_ID, tagFilterConfigId);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                // Values are passed as the raw Bundle objects, not converted to strings.
                if(key.startsWith("client_") && b.get(key) != null) {
                    apiGetTagInfo.addQueryParam(key , b.get(key));
                }
            }
        }

        apiGetTagInfo.fire();

    }

    /**
     * Builds a GetFilterResultsApi request for the shopfront. Its body holds the selected tags per
     * group, the "client_" extras, the screen's own tag, the account id and the filter config id.
     * On success it replaces both the list and `tagInfo.items`.
     */
    private void loadFilterData(){

        GetFilterResultsApi api = new GetFilterResultsApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Unchecked cast: the response object is taken to be the item list.
                        ArrayList tagListItems = (ArrayList) result;
                        swipeRefreshLayout.setRefreshing(false);
                        // Writes into the shared `tagInfo` so the filter sheet, which receives
                        // that object, sees the current items. A tag info load must have succeeded
                        // first, and the filter button enforces this.
                        tagInfo.items = tagListItems;

                        playListAdapter.setData(tagListItems);

                        flashMessage.hide(false);
                        // Same empty-result handling as the tag info path, driven by the filtered
                        // list.
                        if (tagListItems == null || tagListItems.size() == 0) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();

                        }

                        hideProgressWheel(true);
                        KinesisEventLog logger = getEventLogger();
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        logger.addHeaderParam("sourceId", collectionId);
                        logger.addBodyParam("shopfront-widgetId", collectionId);
                        logger.setSLApiDetails(request, true);
                        logger.save();
                        logger.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the tag info error path, `tagInfo` and the header are kept, so
                        // only the list result is reported as failed.
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage view) {
                                flashMessage.hide(true);
                                // Retry goes back through loadData. Since `rows` is set, it
                                // repeats the filter request.
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();

                        hideProgressWheel(true);
                        KinesisEventLog logger = getEventLogger();
                        logger.setApiError(error);
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        logger.addHeaderParam("sourceId", collectionId);
                        logger.addBodyParam("shopfront-widgetId", collectionId);
                        logger.setSLApiDetails(request, false);
                        logger.save();
                        logger.submit();

                    }
                });
            }
        });

        // Selected tags (and their related tags) are sent per tag group
        if (rows != null) {
            // Example: group "g1" has item A selected with relative ids r1 and r2, and item B
            // unselected. This adds the body param "g1" = ["A","r1","r2"]. A group with nothing
            // selected adds no key.
            for (TagGroupSection group: rows){
                ArrayList<String> list = new ArrayList<>();
                for(TagGroupListItem item: group.items){
                    if (item.isSelected){
                        list.add(item.id);
                        for (String relId: item.relativeTagIds){
                            list.add(relId);
                        }
                    }
                }
                if (!list.isEmpty()){
                    api.addBodyParam(group.id, new JSONArray(list));
                }
            }
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                // Forwarded as body params here, whereas the tag info request sends them as query
                // params.
                if(key.startsWith("client_") && b.get(key) != null) {
                    api.addBodyParam(key, b.get(key));
                }
            }
        }
        // The screen's own tag is always sent as a one-element array under its tag group id, but
        // only when both ids are non-empty. If a group in `rows` has the same id, both calls use
        // the same key.
        if (this.tagInfo != null && this.tagInfo.tagGroupId != null && this.tagInfo.id != null
                && this.tagInfo.tagGroupId.length() > 0 && this.tagInfo.id.length() > 0) {

            ArrayList<String> list = new ArrayList<>();
            list.add(this.tagInfo.id);

            api.addBodyParam(this.tagInfo.tagGroupId, new JSONArray(list));
        }

        String currentAccountId = Config.getCurrentAccountId();

        if(currentAccountId != null){
            api.addBodyParam("accountId", currentAccountId);
        }

        // Uses the same parameter name as the tag info request, but placed in the body.
        if(tagFilterConfigId != null){
            api.addBodyParam(FILTER_CONFIG_ID, tagFilterConfigId);
        }
        api.fire();
    }

    /**
     * Returns true as soon as any item in any group is selected. Returns false when `rows` is
     * null, or when every group is empty or has nothing selected.
     */
    private boolean filterApplied(){

        if(this.rows == null){
            return false;
        }

        for (TagGroupSection groupSection: this.rows){
            for(TagGroupListItem item: groupSection.items){
                if (item.isSelected){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restyles the filter button: white text on a filled background while any filter is active,
     * otherwise tint-coloured text on a bordered background. Compound drawables are tinted with
     * SRC_IN so their icons take the text colour.
     */
    public void updateFilterButton(){
        if (filterApplied()){
            filter.setTextColor(Color.WHITE);
            filter.setBackground(getDrawable(R.drawable.filter_button_bg));

            for (Drawable drawable : filter.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            ContextCompat.getColor(filter.getContext(), R.color.white),
                            PorterDuff.Mode.SRC_IN));
                }
            }

        } else {
            filter.setTextColor(getResources().getColor(R.color.ios_tint));
            filter.setBackground(getDrawable(R.drawable.filter_button_border_bg));

            for (Drawable drawable : filter.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            ContextCompat.getColor(filter.getContext(), R.color.ios_tint), PorterDuff.Mode.SRC_IN));
                }
            }

        }
        // Padding is set again because setBackground can replace it with the new drawable's
        // padding. At density 2.0 this gives 6 px top and bottom and 16 px left and right.
        float density = getResources().getDisplayMetrics().density;
        int pTB = (int) (3 * density);
        int pLR = (int) (8 * density);
        filter.setPadding(pLR, pTB, pLR, pTB);
    }

    /**
     * Refreshes the header from `tagInfo`. Each part is shown only when its value is non-null and
     * non-empty, and hidden otherwise, so a null `tagInfo` hides all of them.
     */
    public void updateView() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        final ImageView imageView = findViewById(R.id.mf_palyitem_image);
        // Image height is 56% of the screen width. For example, 1080 px wide gives (int) 604.8 =
        // 604 px high.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.56));

        if(imageView != null) {
            imageView.setLayoutParams(parms);
        }

        // The image is loaded only when the URL string has more than 5 characters. Shorter or
        // missing values hide the view.
        if (tagInfo != null && tagInfo.image != null && tagInfo.image.length() > 5) {
            imageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(tagInfo.image);
            // Glide cannot start a load for a destroyed activity, so the load is skipped while the
            // activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {

                // Loads as a Bitmap into a custom target that sets it directly on the view.
                // Nothing is done when the load is cleared.
                Glide.with(this)
                        .asBitmap().load(uri)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if(imageView != null) {
                                    imageView.setImageBitmap(resource);
                                }
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }
        } else {

            imageView.setVisibility(View.GONE);

        }
        TextView titleView = findViewById(R.id.mf_playitem_title);
        if (tagInfo != null && tagInfo.title != null && tagInfo.title.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(tagInfo.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView subTitle = findViewById(R.id.sub_view);
        if (tagInfo != null && tagInfo.subTitle != null && tagInfo.subTitle.length() > 0) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(tagInfo.subTitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        TextView desView = findViewById(R.id.description_view);
        if (tagInfo != null && tagInfo.description != null && tagInfo.description.length() > 0) {
            desView.setVisibility(View.VISIBLE);
            desView.setText(tagInfo.description);
        } else {
            desView.setVisibility(View.GONE);
        }


        // The filter button is visible only when a shopfront id was passed in, because the filter
        // request is made for that shopfront.
        filter.setVisibility((collectionId!=null)? View.VISIBLE: View.GONE);

    }

    /**
     * Only delegates to the superclass. No listeners or requests are released here.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Casts the base activity's module to the shopfront module type, which the filter sheet
     * receives.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

    /**
     * Entry point for applying a filter selection. `rows` must be stored first, because
     * updateFilterButton and loadData both read it, and setting it routes the load to the filter
     * request.
     */
    public void applyFilter(ArrayList<TagGroupSection> rows){
        this.rows = rows;
        updateFilterButton();
        showProgressWheel();
        loadData();
    }
}
