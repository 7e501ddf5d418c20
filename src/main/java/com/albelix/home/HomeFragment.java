package com.albelix.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.beacon.MFBeaconManager;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.config.ConfigSync;
import com.albelix.myfitapplib.App;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.BluetoothUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.NetworkUtils;
import com.albelix.utils.NotificationUtils;
import com.albelix.utils.UserConsent;
import com.nex3z.notificationbadge.NotificationBadge;

import de.appsonair.android.utils.YesCancelDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;

public class HomeFragment extends HomeBaseFragment {
    private static final String TAG = HomeFragment.class.getName();

    NotificationBadge notificationBadge;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.conversation, menu);
        super.onCreateOptionsMenu(menu,inflater);

        final MenuItem menuItem = menu.findItem(R.id.conversation_action_button);

        View actionView = menuItem.getActionView();
        notificationBadge = actionView.findViewById(R.id.message_badge);
        actionView.setContentDescription("conversation");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        setupBadge(AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount);
        try {
            menu.findItem(R.id.conversation_action_button)
                    .setVisible(Config.getInstance().isEnabledPersonalComm());
        } catch (Exception error) {
            Log.e(TAG, "onPrepareOptionsMenu error");
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            menu.findItem(R.id.conversation_action_button)
                    .setVisible(Config.getInstance().isEnabledPersonalComm());
        } catch (Exception error) {
            Log.e(TAG, "onPrepareOptionsMenu error");
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id){

            case R.id.conversation_action_button:
                Intent intent = new Intent(getActivity(), ConversationsListActivity.class);
                getActivity().startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Club club = Config.getInstance().getActiveClub();

        try{
            setTitle(club.getName());
        }catch (NullPointerException e){
            e.printStackTrace();
        }




        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh = true;
                loadHomeScreen();
            }
        });


    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).showProgressWheel();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initBeaconMonitoring();
                loadHomeScreen();
            }
        },1000);

    }

    private  void setupBadge(int numberOfMessages) {
        if (notificationBadge == null)
            return;

        if (numberOfMessages == 0) {
            notificationBadge.clear(true);
        } else {
            String messages = (numberOfMessages > 99) ? "99+" : String.valueOf(numberOfMessages);
            notificationBadge.setText(messages, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AppSyncConversationMessageProvider.getInstance().updateUnreadCount();
        setupBadge(AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount);
        Disposable disposable = AppSyncConversationMessageProvider.getInstance().totalUnreadCount
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Log.e("RX", "Throwable "+e.getMessage());
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer integer) throws Exception {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupBadge(integer);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // logged by doOnError
                    }
                });

        compositeDisposable.add(disposable);
    }

    @Override
    public void onStop() {
        super.onStop();

        compositeDisposable.clear();
    }

    @Override
    public void reloadPage() {
        swipeRefreshLayout.setRefreshing(true);
        loadHomeScreen();
    }


    private void loadHomeScreen() {

        if (Config.getInstance().didExpireConfig() && NetworkUtils.isNetworkAvailable()) { // need to force a config re-load
            new ConfigSync(syncResponse).fire();
            return;
        }
        if(!NetworkUtils.isNetworkAvailable()){
            if(moduleList != null){
                showSnackBar(getString(R.string.home_screen_no_network_toast_message));
                stopLoading();
                return;
            }else {
                forceRefresh = false;
            }
        }

        viewWidth = scrollView.getMeasuredWidth();
        viewHeight = scrollView.getMeasuredHeight();

        loadHomeApi();

        if (Config.getInstance().showNotification() &&
                !Config.getInstance().isNotificationUserConsentGiven()) {

            showNotificationConfirmation ();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Config.getInstance().showNotification() &&
                Config.getInstance().getNotificationUserConsent() &&
                !NotificationUtils.isNotificationEnabled()) {

            showUserSettingsAlert();
        }
    }

    private void loadHomeApi() {

        HomeRequest request = new HomeRequest(listener);
        request.addParam("w", viewWidth);
        request.addParam("h", viewHeight);

        request.setForceRefresh(forceRefresh);
        request.fire();
    }

    private void initBeaconMonitoring() {

        // do we have any beacon regions set up?
        boolean requiresBluetooth = MFBeaconManager.getInstance().getRegionCount() > 0;

        if (requiresBluetooth && !BluetoothUtils.isBluetoothEnabled() && !Config.getInstance().getBluetoothWarningShown()) {

            Config.getInstance().setBluetoothWarningShown(true);
            YesCancelDialog.show(getActivity(), getString(R.string.enable_bluetooth_dialog_title), getString(R.string.enable_bluetooth_dialog_message), new Runnable() {
                public void run() {
                    BluetoothUtils.enableBluetooth();
                }
            });
        }

        // if beacon regions are set up, start monitoring
        if (requiresBluetooth) {
            MFBeaconManager.getInstance().startMonitoring();
        }
    }

    private void showNotificationConfirmation () {
        String neutralButton = App.getLocaleContext().getString(R.string.push_notification_ask_me_later);
        String message = "";
        String positiveButton = "";
        String negativeButton = "";
        if (NotificationUtils.isNotificationEnabled() && !Config.getInstance().getAppOpenByInstall()) {
            message = App.getLocaleContext().getString(R.string.push_notification_enabled_user_message);
            positiveButton = App.getLocaleContext().getString(R.string.push_notification_enabled_positive_button_text);
            negativeButton = App.getLocaleContext().getString(R.string.push_notification_enabled_negative_button_text);
        } else {
            message = App.getLocaleContext().getString(R.string.push_notification_disabled_user_message);
            positiveButton = App.getLocaleContext().getString(R.string.push_notification_disabled_positive_button_text);
            negativeButton = App.getLocaleContext().getString(R.string.push_notification_disabled_negative_button_text);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            message = Config.getInstance().getAPI19PushMessage();
        }

        Config.getInstance().setNotificationShownTimestamp(Calendar.getInstance().getTimeInMillis());

        if (getActivity() != null && isVisible()) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(App.getLocaleContext().getString(R.string.push_notification_tittle))
                    .setMessage(message)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Config.getInstance().setNotificationUserConsent(true);
                            Config.getInstance().setNotificationUserConsentGiven();
                            Config.getInstance().setAppOpenByInstall(false);
                            fireUserConsent();
                            if(!NotificationUtils.isNotificationEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                showUserSettingsAlert();
                            }
                        }
                    })
                    .setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fireUserConsent ();
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Config.getInstance().setNotificationUserConsentGiven();
                            Config.getInstance().setAppOpenByInstall(false);
                            fireUserConsent ();
                        }
                    })
                    .setCancelable(false)
                    .create();

            alertDialog.show();

            // Workaround to stack vertically buttons on device
            try{
                Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout layout = (LinearLayout) btnPositive.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                layoutParams.gravity = Gravity.RIGHT;
                layout.setOrientation(LinearLayout.VERTICAL);
                btnPositive.setLayoutParams(layoutParams);
            }catch (Exception e){
                //Ignore if not enable
            }
            try{
                Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                LinearLayout layout = (LinearLayout) btnNegative.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
                layout.setOrientation(LinearLayout.VERTICAL);
                layoutParams.gravity = Gravity.RIGHT;
                btnNegative.setLayoutParams(layoutParams);
            }catch (Exception e){
                //Ignore if not enable
            }
            try{
                Button btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                LinearLayout layout = (LinearLayout) btnNeutral.getParent();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnNeutral.getLayoutParams();
                layoutParams.gravity = Gravity.RIGHT;
                layout.setOrientation(LinearLayout.VERTICAL);
                btnNeutral.setLayoutParams(layoutParams);
            }catch (Exception e){
                //Ignore if not enable
            }
        }
    }

    private void showUserSettingsAlert () {
        String title = "Configure Settings";
        String message = getString(R.string.push_notification_enable_settings_message);
        String positiveButton = "OK";
        String negativeButton = "Remind me later";

        Config.getInstance().setNotificationShownTimestamp(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    // go to Setting
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", App.instance().getApplicationContext().getPackageName());
                            try {
                                intent.putExtra("app_uid", App.instance().getApplicationContext().getPackageManager().getApplicationInfo(App.instance().getApplicationContext().getPackageName(), 0).uid);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("android.provider.extra.APP_PACKAGE", App.instance().getApplicationContext().getPackageName());
                            startActivity(intent);
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", App.instance().getApplicationContext().getPackageName(), null));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.instance().startActivity(intent);
                        }
                    }
                });

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    alertDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        // just close and come back to Home
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                alertDialog.setCancelable(false)
                .show();
        
    }
    private void fireUserConsent () {
        UserConsent userConsent = new UserConsent(null);
        userConsent.fire();
    }

    BaseApiClient.Listener listener = new BaseApiClient.Listener<HomeRequest>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, final HomeRequest response) {
            if(getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moduleList = response.homeTiles;
                    homeLayout = response.homeLayout;
                    updateHomeScreen();

                    stopLoading();
                    forceRefresh = false;
                    updateActionBar();
                    //Added below try catch statement to handle switching of Activities leading to null pointer exception
                    try {
                        ((MainActivity)getActivity()).setHomeUpIndicator();
                    } catch (NullPointerException e) {}

                    Club club = Config.getInstance().getActiveClub();
                    if(club != null){
                        setTitle(club.getName());
                    }

                    loadDynamicDataFromServer();
                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.HOME_SCREEN_API_SUCCESS.getValue());
                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.save();
                    eventLogger.submit();


                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            if(getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopLoading();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage flashMessage) {
                                swipeRefreshLayout.setRefreshing(true);
                                HomeFragment.this.flashMessage.hide(true);
                                loadHomeScreen();
                            }
                        });
                        if(error.getCode() == MFResponseError.MF_REQUEST_NO_NETWORK
                                || error.getCode() == MFResponseError.MF_REQUEST_TIME_OUT
                                || error.getCode() == MFResponseError.MF_RESPONSE_UNKNOWN_ERROR){
                            flashMessage.setReTryButtonText(getString(R.string.HOME_ERR_VIEW_BTN_REFRESH));
                        }
                        flashMessage.present();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) { // in case getActivity returns as null
                        e.printStackTrace();
                    }

                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.HOME_SCREEN_API_FAILURE.getValue());
                    eventLogger.setApiError(error);
                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.save();
                    eventLogger.submit();
                }
            });
        }
    };

    BaseApiClient.Listener syncResponse = new BaseApiClient.Listener<Config>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, Config response) {
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateActionBar();
                    loadHomeScreen();
                    initBeaconMonitoring();
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (Config.getInstance().getActiveClub() != null) {
                        Config.getInstance().updateConfigLastSync();
                        loadHomeScreen();
                    } else {
                        stopLoading();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage flashMessage) {
                                swipeRefreshLayout.setRefreshing(true);
                                HomeFragment.this.flashMessage.hide(true);
                                loadHomeScreen();
                            }
                        });
                        flashMessage.present();
                    }
                }
            });
        }

    };

}
