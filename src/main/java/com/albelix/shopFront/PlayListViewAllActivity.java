/*
 * Shows one playlist collection as a header (image, title, subtitle, description) above a list of
 * rows. onCreate reads the collection id from the intent, builds the list and adapter, and posts
 * the first load. loadData fires a GetPlayListCollectionApi, adding query parameters taken from
 * the intent extras. On success the callback stores the response header, fills the adapter and
 * redraws the header through updateView. On error it clears the header and offers a retry. Both
 * outcomes log an event keyed by the collection id.
 */
package com.albelix.shopFront;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListViewAllAdapter;
import com.albelix.shopFront.api.GetPlayListCollectionApi;
import com.albelix.shopFront.modal.PlayListHeader;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

public class PlayListViewAllActivity extends BaseActivity {

    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlayListViewAllAdapter playListAdapter;
    private String collectionId;
    RecyclerView listView;
    /**
     * Header of the last successful response; updateView reads it, and null hides every header
     * view.
     */
    private PlayListHeader header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mf_playlist_viewall_activity);
        // The title stays blank until a successful load replaces it with the collection title.
        ActionBarUtils.setActionBar(PlayListViewAllActivity.this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        if (collectionId == null) {
            try {
                // The collection id arrives in the "detail_view_article_id" extra; if that extra
                // is absent, collectionId stays null and is passed to the request as is.
                collectionId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException e) {
            }
        }
        listView = findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(mLayoutManager);
        // The adapter starts with no data, and the first successful response fills it.
        playListAdapter = new PlayListViewAllAdapter(this, null);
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
        // Posted so the spinner and first load start after onCreate has finished wiring the views.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });



    }


    private void loadData() {

        // Each call builds a new request for collectionId; both callbacks switch to the UI thread
        // before touching views.
        GetPlayListCollectionApi collectionApi = new GetPlayListCollectionApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayListSection playListSection = (PlayListSection) response;
                        getActiveActionBar().setTitle(playListSection.header.title);
                        // header must be assigned before updateView, since updateView reads the
                        // field, not the response.
                        header = playListSection.header;
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(playListSection);
                        updateView();

                        flashMessage.hide(false);
                        // An empty-state message appears when the section has no rows.
                        if (playListSection == null || playListSection.rows.size() == 0) {
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);

                        // Logs a widget-list success event with collectionId as both the source id
                        // and the widget id.
                        KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", collectionId);

                        kinesisEventLog.addBodyParam("shopfront-widgetId", collectionId);
                        kinesisEventLog.setSLApiDetails(request, true);
                        kinesisEventLog.save();
                        kinesisEventLog.submit(); // submit event


                    }
                });

            }

            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing header makes updateView hide the title, subtitle and
                        // description, and hide the image if one was found.
                        header = null;
                        updateView();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fm) {
                                // Retry hides the message, reloads and shows the progress wheel
                                // again.
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);

                        KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.setApiError(error);
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", collectionId);
                        kinesisEventLog.addBodyParam("shopfront-widgetId", collectionId);
                        kinesisEventLog.setSLApiDetails(request, false);

                        kinesisEventLog.save();
                        kinesisEventLog.submit(); // submit event
                    }
                });
            }
        });
         // Parameters must be added before fire; only non-null values are sent, e.g. an extra
         // "client_x" with value "7" becomes the query parameter client_x=7.
         Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // forward every "client_" extra as a query parameter
            for (String key : extras.keySet()) {
                if (key.startsWith("client_")) {
                    if (extras.get(key) != null)
                        collectionApi.addQueryParam(key, extras.get(key));
                }
            }
        }
        collectionApi.fire();

    }


    private void updateView() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        /// image section ////////////
        final ImageView imageView = findViewById(R.id.mf_palyitem_image);
        // The image is 0.56 times the screen width; at 1080 px wide that is 604.8, truncated to
        // 604 px high.
        int imageHeight = (int) (width * 0.56);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        if (imageView != null)
            imageView.setLayoutParams(imageParams);

        // The image is shown only when its string is longer than five characters; anything shorter
        // hides the image view.
        if (header != null && header.image != null && header.image.length() > 5) {
            imageView.setVisibility(View.VISIBLE);
            Uri imageURI = Uri.parse(header.image);

            // The load is skipped once the activity is finishing or destroyed, because Glide
            // refuses to start a load for a destroyed activity.
            if (!isFinishing() && !isDestroyed()) {
                // The image is decoded as a bitmap into a custom target and set directly on the
                // view when ready.
                Glide.with(this)
                        .asBitmap()
                        .load(imageURI)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (imageView != null)
                                    imageView.setImageBitmap(resource);
                            }

                            // When the load is cleared, the view keeps whatever bitmap it already
                            // shows.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }

        } else {
            imageView.setVisibility(View.GONE);
        }

        /// heading section ////////////
        TextView headingView = findViewById(R.id.mf_playitem_title);


        // Each text section is shown only when the header exists and that field is non-null and
        // non-empty, so an error or a blank field hides it.
        if (header != null && header.title != null && header.title.length() > 0) {
            headingView.setVisibility(View.VISIBLE);
            headingView.setText(header.title);
        } else {
            headingView.setVisibility(View.GONE);
        }

        /// sub detail section ////////////
        TextView subView = findViewById(R.id.sub_view);

        if (header != null && header.subTitle != null && header.subTitle.length() > 0) {
            subView.setVisibility(View.VISIBLE);
            subView.setText(header.subTitle);
        } else {
            subView.setVisibility(View.GONE);
        }

        /// description section ////////////
        TextView descriptionView = findViewById(R.id.description_view);


        if (header != null && header.description != null && header.description.length() > 0) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(header.description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class.
        super.onDestroy();
    }

    /**
     * Casts the module kept by the base activity to a ShopFrontModule.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

}
