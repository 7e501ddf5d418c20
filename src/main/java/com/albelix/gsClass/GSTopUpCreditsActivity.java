/*
 * Shows the user's cashless balance and a list of top-up options, and reloads both on swipe, on
 * retry and after a payment. Loading is a chain: loadUserProfile fires the profile request, its
 * success callback stores the profile, fills the balance panel and only then fires the top-up list
 * request, whose callback fills the adapter. Each listener callback switches to the UI thread
 * before touching views. Failures stop the refresh indicator, show a flash message whose retry
 * restarts the chain, and are reported both through GSLogApi and a Kinesis event. Payment results
 * return through onActivityResult and are shown in a dialog whose OK button reloads the chain.
 */
package com.albelix.gsClass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsClass.adapter.GSTopUpOptionsAdapter;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSGetProfile;
import com.albelix.gsClass.api.GSGetTopUpListApi;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.gsClass.modal.GSTopUp;
import com.albelix.gsClass.modal.GSUserProfile;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSPaymentSuccessType;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.views.DividerItemDecoration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class GSTopUpCreditsActivity extends GSBaseActivity {

    /**
     * Result code this activity sets in onActivityResult after it handles any payment result,
     * passing back its own launch intent.
     */
    public static final int GS_TOP_UP_RESULT_SUCCESS =8;
    public static final int GS_TOP_UP_REQUEST_FLAG =116;

    /**
     * Created in onCreate; both listeners replace its data, passing null on failure.
     */
    private GSTopUpOptionsAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    RecyclerView recyclerView;


    ArrayList<GSScheduleItem> list = new ArrayList<>();

    /**
     * Written only by the profile success callback and read by updateProfile; null until the first
     * profile response.
     */
    GSUserProfile userProfile;
    /**
     * First step of the load chain; the top-up list is requested only from its success path, so a
     * failed profile load leaves the list unrequested until the user retries.
     */
    BaseApiClient.Listener profileListener = new BaseApiClient.Listener<GSUserProfile>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final GSUserProfile response) {
            GSTopUpCreditsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is set before updateProfile runs because that method reads it
                    // rather than taking a parameter.
                    userProfile = response;
                    updateProfile();
                    // The refresh indicator is left on here; the list listener turns it off once
                    // the second request answers.
                    loadFromServer();

                    //Log Profile Success API
                    KinesisEventLog log = getEventLoggerForRequest((GSBaseRequest) request);
                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_USER_PROFILE_SUCCESS.getValue());
                    log.addHeaderParam("sourceId", null);
                    log.addApiParam("success", true);
                    log.addApiParam("httpStatus", 200);
                    log.save();
                    log.submit();
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            GSTopUpCreditsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list data is replaced with null so no top-up options are offered while
                    // the profile is unknown.
                    adapter.setData(null);
                    swipeRefreshLayout.setRefreshing(false);

                    showErrorMessage(error.getTitle(),error.getDescription());
                    GSLogApi log = new GSLogApi(null, GSErrorLog.GSActivityLogTypes.LIST_ERROR);
                    Module module = getModule();
                    log.addParam("err", error.getDescription());
                    log.addParam("rURL", request.getUrl());
                    // scopeId and mod are added only when a module is present, so the log still
                    // fires without them.
                    if (module != null) {
                        log.addParam("scopeId", getModule().getParam1());
                        log.addParam("mod", getModule().getId());
                    }
                    log.fire();

                    //Log Profile Failure API
                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_USER_PROFILE_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.setApiError(error);
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    /**
     * Second step of the load chain, fired from loadFromServer; it ends the refresh on both
     * success and failure.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<ArrayList<GSTopUp>>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final ArrayList<GSTopUp> response) {
            GSTopUpCreditsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response list is handed straight to the adapter.
                    adapter.setData(response);
                    swipeRefreshLayout.setRefreshing(false);
                    GSTopUpCreditsActivity.this.hideProgressWheel(true);

                    //Log Success API
                    KinesisEventLog log = getEventLoggerForRequest((GSBaseRequest) request);
                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOPUPS_SUCCESS.getValue());
                    log.addHeaderParam("sourceId", null);
                    log.addApiParam("success", true);
                    log.addApiParam("httpStatus", 200);
                    log.save();
                    log.submit();
                }
            });
        }
        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            GSTopUpCreditsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the options are cleared and both the progress wheel and refresh
                    // indicator are stopped before the error is shown.
                    adapter.setData(null);
                    GSTopUpCreditsActivity.this.hideProgressWheel(true);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setRefreshing(false);

                    showErrorMessage(error.getTitle(),error.getDescription());
                    GSLogApi log = new GSLogApi(null, GSErrorLog.GSActivityLogTypes.LIST_ERROR);
                    Module module = getModule();
                    log.addParam("err", error.getDescription());
                    log.addParam("rURL", request.getUrl());
                    log.addParam("scopeId", getModule().getParam1());
                    if (module != null) {
                        log.addParam("mod", getModule().getId());
                    }
                    log.fire();

                    //Log Failure API
                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOPUPS_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.setApiError(error);
                    eventLog.save();
                    eventLog.submit();
                }
            });

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_top_up_credits_activity);
        setTitle(getString(R.string.TOP_UP_CREDITS));
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserProfile();
            }
        });
        // Posting defers the first load until the view is attached, a common way to make
        // setRefreshing(true) in loadUserProfile show the indicator at start-up.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadUserProfile();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // The adapter is given the identity provider id, while the requests use
        // getProviderIdAsString.
        adapter = new GSTopUpOptionsAdapter(this, module);
        adapter.providerId = this.getModule().getIdentityProviderId();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only results for the adapter's payment request that carry data are handled; others just
     * reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GSTopUpOptionsAdapter.PAYMENT_REQUEST && data != null) {

            String rawStatus = data.getStringExtra("status");
            // The raw status string is mapped to one of the payment outcome values; the switch
            // below picks default texts for SUCCESS, FAILED and ABORTED when the extras lack them.
            GSPaymentSuccessType status = GSPaymentSuccessType.getFromString(rawStatus);
            String title = null;
            String message = null;
            try {
                title = data.getStringExtra("title");
                message = data.getStringExtra("message");
            } catch (Exception ignored) {
            }
            switch (status) {

                case SUCCESS:
                    if (title == null) {
                        title = getString(R.string.GS_PAY_MSGTITLE_SUCCESS_DEFAULT);
                    }
                    if (message == null) {
                        message = getString(R.string.GS_PAY_MSG_SUCCESS_DEFAULT);
                    }

                    // The later setResult call replaces this code, so the caller receives
                    // GS_TOP_UP_RESULT_SUCCESS for every status.
                    setResult(222);


                    break;
                case FAILED:
                    if (title == null) {
                        title = getString(R.string.GS_PAY_MSGTITLE_FAILURE_DEFAULT);
                    }
                    if (message == null) {
                        message = getString(R.string.GS_PAY_MSG_FAILURE_DEFAULT);
                    }
                    break;
                case ABORTED:
                    if (title == null) {
                        title = getString(R.string.GS_PAY_MSGTITLE_CANCELLED_DEFAULT);
                    }
                    if (message == null) {
                        message = getString(R.string.GS_PAY_MSG_CANCELLED_DEFAULT);
                    }
                    break;
            }
            // For a status outside the three cases, title and message stay as read from the
            // extras, possibly null.
            showPaymentResult(title,message);
            setResult(GS_TOP_UP_RESULT_SUCCESS,getIntent());
        }
    }

    /**
     * Hides the balance panel when there is no profile; otherwise shows the formatted cashless
     * total from the profile's pay option.
     */
    private void updateProfile() {
        ViewGroup wrapper = findViewById(R.id.profile_wrapper);
        if (userProfile == null) {
            wrapper.setVisibility(View.GONE);
            return;
        }
        TextView totalCashLesstextView = findViewById(R.id.current_balance);
        try {

            wrapper.setVisibility(View.VISIBLE);
            totalCashLesstextView.setText(userProfile.getPayOption().getTotalCashLessToDisplay());
        } catch (NullPointerException e) {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            // Currency is taken from the UK locale, while symbol placement follows the device's
            // default locale from getCurrencyInstance.
            nf.setCurrency(Currency.getInstance(Currency.getInstance(Locale.UK).getCurrencyCode()));
            totalCashLesstextView.setText(nf.format(0L));
            totalCashLesstextView.setTextColor(MFStyle.getInstance().getThemeContrastColor());
            wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Single entry point for every reload: start-up, swipe, retry and the payment dialog's OK. It
     * turns the indicator on first; the listeners turn it off.
     */
    public void loadUserProfile() {
        swipeRefreshLayout.setRefreshing(true);
        GSGetProfile gsGetProfile = new GSGetProfile(profileListener);
        gsGetProfile.providerId = this.getModule().getProviderIdAsString();
        gsGetProfile.fire();
    }
    /**
     * Called only from the profile success callback, after updateProfile.
     */
    private void loadFromServer() {
        GSGetTopUpListApi topUpListApi = new GSGetTopUpListApi(listener);
        topUpListApi.providerId = this.getModule().getProviderIdAsString();
        topUpListApi.fire();
    }

    /**
     * Pressing OK reloads the profile and list so the new balance and options appear after a
     * payment.
     */
    private void showPaymentResult(String title, String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadUserProfile();
            }
        });

        builder.setTitle(title);
        builder.setMessage(message);
        builder.create().show();
    }
    /**
     * Reuses the same flash message view each time; when subTitle is null the subtitle from an
     * earlier error is left as it was.
     */
    private void showErrorMessage(String title,String subTitle){

        flashMessage = findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        if(subTitle != null)
            flashMessage.setSubTitleText(subTitle);
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage flashMessage) {
                // The message is hidden before reloading so it does not stay over the list while
                // the chain runs again.
                GSTopUpCreditsActivity.this.flashMessage.hide(true);
                loadUserProfile();
            }
        });
        flashMessage.present();

    }
}
