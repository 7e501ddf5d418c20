/*
 * Lists live streams for one day at a time, within a window of dateLimit days that starts today.
 * The window is 14 days by default, and a positive display_days extra overrides it. Tapping the
 * toolbar arrows moves selectedDateIndex, relabels the date and reloads. loadData sends the UTC
 * start and end of the chosen local day, plus any client_ extras, as query params. A successful
 * response for a day that is no longer selected is dropped. Refresh, empty and error messages and
 * event logging follow the same pattern as the other list screens.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.LiveStreamsListAdapter;
import com.albelix.shopFront.api.GetLiveStreamsApi;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day-by-day live stream list with previous and next day arrows in the toolbar.
 */
public class LiveStreamViewAllActivity extends BaseActivity {




    private String collectionId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveStreamsListAdapter playListAdapter;

    RecyclerView listView;
    Toolbar toolbar;
    TextView titleText;
    TextView dateLeftText;
    TextView dateRightText;
    /**
     * Offset in days from today: 0 is today. The arrow visibility rules keep it within 0 to
     * dateLimit - 1.
     */
    int selectedDateIndex = 0;
    /**
     * Number of selectable days, counting today.
     */
    int dateLimit = 14;


    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_livestreams_list_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        if (collectionId == null) {
            try {
                // Shopfront id used to build the request and logged as both sourceId and widgetId;
                // null if the extra is absent.
                collectionId = this.getIntent().getStringExtra("detail_view_article_id");
            }
            catch(NullPointerException e) {}
        }

        listView = findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        playListAdapter = new LiveStreamsListAdapter(this, null);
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

        // The first load runs after onCreate returns, so by then the toolbar views are bound and
        // the index is still 0.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });


        toolbar = findViewById(R.id.toolbar);
        // The date label and both arrows live inside the toolbar, so they are looked up through
        // it.
        titleText = toolbar.findViewById(R.id.date_label);
        dateLeftText = toolbar.findViewById(R.id.date_left);
        dateRightText = toolbar.findViewById(R.id.date_right);


        dateLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevious();
            }
        });

        dateRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });


        // A display_days extra sets how many days can be browsed; for example, 7 allows indexes 0
        // to 6. getInt yields 0 for a value that is not an int, and values that are not positive
        // keep the default of 14.
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            for (String key: extras.keySet()) {
                if (key.equals("display_days")) {
                    Object objVal = extras.get(key);
                    if (objVal != null) {
                        int days = extras.getInt(key);
                        if (days > 0)
                            dateLimit = days;
                    }
                }
            }
        }
        // Sets the first label and hides the left arrow, because the index starts at today.
        updateNavigationBar();

    }

    /**
     * Relabels the toolbar for the selected day and shows only the arrows that stay inside the
     * window.
     */
    private void updateNavigationBar() {
        if (selectedDateIndex < dateLimit) {
            Date date = DateUtils.getStartOfDayInLocal(new Date(), selectedDateIndex, null);

            // Abbreviated weekday, two-digit day and abbreviated month, always in English whatever
            // the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM", Locale.ENGLISH);
            String formattedDate = sdf.format(date);

            try {
                titleText.setText(formattedDate);
            }catch(java.lang.NullPointerException e) {
                titleText.setText("");
            }
        }

        // The left arrow is hidden on today. The right arrow is hidden on the last allowed day;
        // with dateLimit 14, that is index 13. INVISIBLE keeps their space, so the label does not
        // shift.
        dateLeftText.setVisibility((selectedDateIndex > 0) ? View.VISIBLE : View.INVISIBLE);
        dateRightText.setVisibility((selectedDateIndex >= (dateLimit - 1)) ? View.INVISIBLE: View.VISIBLE);
    }

    /**
     * No bounds check here; the hidden arrows stop the index from leaving the window. The spinner
     * is shown because this reload is not started by a pull gesture.
     */
    private void goNext() {

        selectedDateIndex++;
        updateNavigationBar();
        swipeRefreshLayout.setRefreshing(true);
        loadData();

    }

    private void goPrevious() {
        selectedDateIndex--;
        updateNavigationBar();
        swipeRefreshLayout.setRefreshing(true);
        loadData();

    }

    private void loadData() {
        // Captures the day this request is for, so the success callback can tell whether the user
        // has moved on since.
        final int dateIndex = selectedDateIndex;
        GetLiveStreamsApi api = new GetLiveStreamsApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient query, final Object object) {

                LiveStreamViewAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dateIndex != selectedDateIndex) return; // a late answer for another day

                        final PlayListSection data =  (PlayListSection)object;
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(data);
                        flashMessage.hide(false);
                        // An empty response is one with a null section or a section with zero
                        // rows.
                        if(data == null || data.rows.size() == 0) {

                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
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

                LiveStreamViewAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry reloads the day that is selected now, hides the message and shows
                        // the progress wheel.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage flashMessage) {
                                LiveStreamViewAllActivity.this.flashMessage.hide(true);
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


        // client_ extras are forwarded here as query params under the same key; null values are
        // skipped.
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            for (String key: extras.keySet()) {
                if (key.startsWith("client_")) {
                    Object objVal = extras.get(key);
                    if (objVal != null)
                        api.addQueryParam(key, objVal);
                }
            }
        }
        // The window runs from the start to the end of the chosen local day, formatted in UTC with
        // a literal Z. In a UTC+2 zone, for example, local midnight is sent as 22:00 of the
        // previous day.
        if (selectedDateIndex < dateLimit) {
            Date startTimeDate = DateUtils.getStartOfDayInLocal(new Date(), selectedDateIndex, null);
            Date endTimeDate = DateUtils.getEndOfDayInLocal(new Date(), selectedDateIndex, null);
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            fm.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat tm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            tm.setTimeZone(TimeZone.getTimeZone("UTC"));
            String startTimeVal = fm.format(startTimeDate);
            String endTimeVal = tm.format(endTimeDate);

            api.addQueryParam("startTime", startTimeVal);
            api.addQueryParam("endTime", endTimeVal);

        }

        // Sent last, after every query param has been added.
        api.fire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Casts the base module to the shop-front type.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule)super.getModule();
    }
}
