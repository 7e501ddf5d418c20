/*
 * Turns a launch intent into a module screen, or falls back to the home screen. onCreate reads a
 * module id, an app link, an optional source record and the intent's data URI, picks one pending
 * task, and loadPendingTask runs it. A universal link is first resolved on the server into an app
 * link; that link or an explicit id then drives a module config request whose result goes to
 * openAppLink. Both requests answer on callbacks that switch to the UI thread before touching the
 * fields, and a failure of either request sends the user home.
 */
package com.albelix.splash;

import android.content.Intent;
import android.os.Bundle;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.home.MainActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.MFRouter;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import org.parceler.Parcels;

public class ModuleLoaderActivity extends BaseActivity {
    public static final String TAG = "com.albelix.splash.ModuleLoaderActivity";
    public static final String MODULE_ID_PARCEL_KEY = "MODULE_ID_PARCEL_KEY";
    public static final String DEEP_LINK_PARCEL_KEY = "DEEP_LINK_PARCEL_KEY";
    enum SplashScreenTask{LoadUniversalLink ,LoadModuleInfo, LoadAppConfig, OpenDeepLink, None};
    private Long moduleId = null;
    private String appLink = null;
    private DeepLinkInfo deepLinkInfo = null;
    private SourceInfo sourceInfoToParcel = null;
    private String universalLink = null;
    /**
     * Stays None when no usable input is found, which makes loadPendingTask go straight to the
     * home screen.
     */
    private SplashScreenTask pendingTask = SplashScreenTask.None;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Replaces the stored intent so later getIntent calls see the newest one; loading is
        // driven from onCreate, so this alone does not start a new load.
        setIntent(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_loader_activity);
        getActiveActionBar().setTitle(getString(R.string.app_name));
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        showProgressWheel();
        moduleId = getIntent().getLongExtra(MODULE_ID_PARCEL_KEY, 0L);
        appLink = getIntent().getStringExtra(DEEP_LINK_PARCEL_KEY);
        // A parcelled source record wins. Otherwise one is built from the plain SOURCE_TYPE and
        // SOURCE_ID extras, and a type of 0, the default when the extra is absent, means no
        // record.
        sourceInfoToParcel = Parcels.unwrap(getIntent().getParcelableExtra("SourceInfo_PARCEL_KEY"));
        if(sourceInfoToParcel == null){
            int sourceTypeId = getIntent().getIntExtra("SOURCE_TYPE",0);
            String sourceTypeValue = getIntent().getStringExtra("SOURCE_ID");
            if(sourceTypeId != 0) {
                sourceInfoToParcel = new SourceInfo(sourceTypeId, sourceTypeValue);
            }
        }
        // An explicit app link takes precedence over a module id extra: the id is re-derived from
        // the link, and if the router finds none the task stays None and the user goes home.
        if(appLink != null){
            moduleId = MFRouter.getModuleId(appLink);
            if(moduleId != null){
                pendingTask = SplashScreenTask.LoadModuleInfo;
            }
        }else {
            if(moduleId != 0L) {
                pendingTask = SplashScreenTask.LoadModuleInfo;
            } else if(appLink == null) {
                // With neither an app link nor a non-zero id, the intent's data URI is tried. When
                // there is none, getData returns null, the NullPointerException is caught, and the
                // task stays None.
                try {
                    universalLink = getIntent().getData().toString();
                    // Only links that Utils recognises as deep links get a source record of type
                    // 2, but any data URI is still sent for resolution.
                    if (Utils.isADeepLink(universalLink)) {
                        sourceInfoToParcel = new SourceInfo(2, universalLink);
                    }
                    pendingTask = SplashScreenTask.LoadUniversalLink;
                }catch (NullPointerException e){}
            }
        }
        loadPendingTask();
    }
    private void loadPendingTask(){
        switch (pendingTask){
            case LoadUniversalLink:
                loadUniversalLinkInfo(universalLink);
                break;
            case LoadModuleInfo:
                loadModuleFromServer();
                break;
            case OpenDeepLink:
                break;
            default:
                goToHomeScreen();
                break;
        }
    }
    /**
     * Asks the server for the module's config. On success, the source record gets the module's
     * club id and the link info is opened with clearTop set; on error, the user goes home. Both
     * callbacks switch to the UI thread because they touch activity state.
     */
    public void loadModuleFromServer(){
        if(moduleId == null){
            goToHomeScreen();
        }
        ModuleInfoRequest moduleInfoRequest = new ModuleInfoRequest(new BaseApiClient.Listener<com.albelix.module.Module>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final com.albelix.module.Module response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if(sourceInfoToParcel != null) {
                            if(response.getClubId() != null) {
                                sourceInfoToParcel.setClubId(response.getClubId().toString());
                            }
                        }
                        // When the screen started from an app link or an id rather than a
                        // universal link, no server link info exists yet, so one is built from
                        // appLink, which is null when only an id was given.
                        if(deepLinkInfo == null){
                            deepLinkInfo = new DeepLinkInfo(appLink);
                        }
                        deepLinkInfo.clearTop = true;
                        openAppLink(response, deepLinkInfo, sourceInfoToParcel,true);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, com.albelix.api.MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        goToHomeScreen();
                    }
                });
            }
        }, moduleId);
        moduleInfoRequest.fire();
    }

    /**
     * Clears the task stack so MainActivity becomes the only screen, then finishes this one with a
     * fade.
     */
    private void goToHomeScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Sends the raw URI as the "url" parameter and receives its app link. A link that maps to a
     * module loads that module next; any other link is opened directly with an empty Module.
     */
    private void loadUniversalLinkInfo(String universalLink){
        DeepLinkInfoRequest request = new DeepLinkInfoRequest(new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final DeepLinkInfo response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deepLinkInfo = response;
                        appLink =  deepLinkInfo.getAppUrl();
                        moduleId = MFRouter.getModuleId(appLink);
                        if(moduleId != null){
                            pendingTask = SplashScreenTask.LoadModuleInfo;
                            loadPendingTask();
                        }else{
                            deepLinkInfo.clearTop = true;
                            openAppLink(new com.albelix.module.Module(), deepLinkInfo, sourceInfoToParcel,true);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        goToHomeScreen();
                    }
                });
            }
        });
        request.addParam("url",universalLink);
        request.fire();
    }
}
