/*
 * Shows one configured web module inside a WebView and connects the page to the app's native
 * login, payment, language and upload flows. onCreate sets up the view, the script bridges and
 * both clients, then either asks the backend for a login URL or calls gotoPage with the module
 * URL. gotoPage advances step by step: it downloads the scripts to inject, checks the network,
 * resolves the member-token placeholder and sends some links to other apps. Each asynchronous step
 * calls gotoPage(url) again when it finishes. MyWebViewClient filters navigation and injects
 * scripts after each load, and ChromeClient hands file picks to onActivityResult.
 */
package com.albelix.myfitapplib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.api.UpdateAppInstallation;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsActivity.api.GSModuleTypeApi;
import com.albelix.gsActivity.entity.GSModuleTypeInfo;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.legend.LegendAzureLoginActivity;
import com.albelix.mfClass.model.MFPaymentTemplate;
import com.albelix.mfClass.model.MFPaymentTemplateResult;
import com.albelix.modal.AppUser;
import com.albelix.module.WebModule;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GenericAuthWebRequest;
import com.albelix.utils.GetUserForCodeRequest;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.NetworkUtils;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class ActivityWebView extends BaseActivity {

    private static final String TAG = ActivityWebView.class.getCanonicalName();
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code tested in onActivityResult for file-chooser results. It equals file_req_code
     * (both 1), so the chooser started by onShowFileChooser lands in that branch.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    protected CustomWebView myWebView;
    /**
     * Both stay null until download succeeds. gotoPage treats null as not yet fetched and
     * downloads before loading any page. enrichScriptToInject rewrites jsToInject in place, so its
     * placeholders are filled only once per download.
     */
    protected  String jsToInject, cssToInject;
    /**
     * Limits injectToPage to one run per load, because onPageFinished can fire more than once.
     * resetJSLoad clears it before each new load or refresh.
     */
    protected boolean isJsAlreadyInject = false;
    protected ProgressBar progressBar;
    protected FlashMessage flashMessage;
    protected Long moduleId;
    protected String clubName;
    /**
     * Token written into URLs in place of URL_TOKEN_KEY. Null means no login has been tried yet.
     * When a login returns no token, the key itself is stored, so the replacement leaves the URL
     * unchanged and gotoPage does not log in again.
     */
    private String gsTokenValue = null;
    /**
     * Selects the SSO event types instead of the plain impression event in onPageFinished and
     * onReceivedError.
     */
    public boolean isSSO = false;
    /**
     * Read from the isFromPayment extra; when true, onCreateOptionsMenu leaves out the refresh
     * menu.
     */
    protected boolean isPayment = false;
    private static final String URL_TOKEN_KEY = "--MEMBERTOKEN--";

    /**
     * Unwrapped from the paymentTemplate extra. When it is null, checkForRegexMatch does no
     * matching and returns false.
     */
    public MFPaymentTemplate paymentTemplate;
    protected String title, url;
    protected boolean allowShowingBottomBar;
    /**
     * Sent with every loadUrl call made by gotoPage. addLocalHeader overwrites the locale entry
     * before each load, so the header follows the current default locale.
     */
    protected Map<String, String> headers = new HashMap<>();
    /**
     * Copied from the hideReload query parameter of loaded URLs. Only the exact text false lets
     * the refresh menu be inflated; any other value, such as true or 0, hides it.
     */
    private String isHideReload = "false";
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending upload callback from onShowFileChooser. onActivityResult answers it once and then
     * clears it.
     */
    private ValueCallback<Uri[]> file_path;
    private ValueCallback<Uri> file_data;

    private boolean multiple_files = true;
    /**
     * file: URI of the file prepared for a camera capture. onActivityResult returns it when the
     * capture result carries no data of its own.
     */
    private String cam_file_data = null;
    private static String file_type = "*/*";
    private static final int file_req_code = 1;

    /**
     * Covers the page from resetJSLoad until injection is done or the page reports stopLoading or
     * error through the Interface bridge.
     */
    protected LinearLayout webViewWhiteOverLay;

    protected String providerId;

    /**
     * When the screen was opened for a licence check, observers of loggedInSuccessfully are told
     * it failed before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false)){
            Config.getInstance().loggedInSuccessfully.onNext(false);
        }
        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        title = getIntent().getStringExtra("title");

        // Any failure to unwrap leaves paymentTemplate null, which turns off payment URL matching.
        try {
            paymentTemplate = Parcels.unwrap(getIntent().getParcelableExtra("paymentTemplate"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        try {
            isPayment = getIntent().getBooleanExtra("isFromPayment", false);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // The extra defaults to 1, so showing the bar is allowed when the extra is absent.
        allowShowingBottomBar = (getIntent().getIntExtra("allowShowingBottomBar", 1) == 1);

        Club currentClub = Config.getInstance().getActiveClub();
        // clubName stays null when there is no active club; the bridge below receives it as it is.
        if (currentClub != null) clubName = currentClub.getName();

        // These module values replace the title and bottom-bar values read from the intent above.
        title = getModule().getName();
        url = getModule().getWebViewUrl();
        allowShowingBottomBar = getModule().isWebViewAllowBottomBar();
        ActionBarUtils.setActionBar(this, !com.albelix.config.Config.getInstance().isOpnedAppStartLicence);
        setTitle(title);
        updateActionBar();




        //titlebar buttons
        View backBtn = this.findViewById(R.id.titlebar_btn_back);
        // Both title-bar buttons start hidden; onPageFinished shows them once the WebView has
        // history.
        backBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        View fwdBtn = this.findViewById(R.id.titlebar_btn_forward);
        fwdBtn.setVisibility(View.GONE);
        fwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForward();
            }
        });

        //bottom bar
        View bottomBar = findViewById(R.id.bottom_navigation_bar);
        // Hidden at start; setBottomBarVisibility decides after each finished page.
        bottomBar.setVisibility(View.GONE);
        moduleId = getModule().getId();

        flashMessage = findViewById(R.id.flash_message);

        progressBar = findViewById(R.id.prgrass_bar);
        myWebView = findViewById(R.id.webview);
        webViewWhiteOverLay  = findViewById(R.id.webViewWhiteOverLay);


        // JavaScript must be on for the NativeBridge and Interface objects and for the javascript:
        // URLs that injectToPage loads.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);


        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(false);

        //enable web storage
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);

        // Page scripts reach this bridge under the name NativeBridge. It gets this activity, the
        // view, the module id and the club name.
        WebViewJavaScriptBridge webViewJavaScriptBridge = new WebViewJavaScriptBridge(this,myWebView,moduleId,clubName);
        myWebView.addJavascriptInterface(webViewJavaScriptBridge, "NativeBridge");

        // Blocks plain-HTTP subresources on HTTPS pages.
        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);
        }

        // WebView keeps only the last chrome client set, so this empty one is replaced by the
        // ChromeClient set just below.
        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        myWebView.setWebViewClient(new MyWebViewClient());

        myWebView.setWebChromeClient(new ChromeClient());

        // Appends the app version and the last segment of the package name to the default agent.
        // For example, a package com.example.gym adds " (gym)" after the version.
        if(Config.getInstance().getWebViewSendUserAgent()) {
            List<String> packageHierarchy = Arrays.asList(getPackageName().split("\\."));

            if(packageHierarchy != null && !packageHierarchy.isEmpty()) {
                String appName = packageHierarchy.get(packageHierarchy.size() - 1);
                String defaultUserAgent = myWebView.getSettings().getUserAgentString();
                myWebView.getSettings().setUserAgentString(defaultUserAgent + " myFitApp/" + App.instance().getVersion() + " (" + appName + ")");
            }
        }

        try {
            // A login launch loads a backend-supplied login URL instead of the module URL, and the
            // return skips gotoPage.
            if (getIntent().getBooleanExtra("login",false)){
                providerId = getIntent().getStringExtra("providerId");
                loadWebLoginUrl(providerId);
                return;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Normal path: start the gotoPage sequence with the module URL.
        gotoPage(url);
    }

    /**
     * Fetches a login URL for the provider and fills its [session_id] slot with a fresh UUID. The
     * same UUID is kept in Config, so processEligibilitySuccessAction can match the grant callback
     * to this session. All cookies are removed first so the login page starts without an earlier
     * session. When the deep link asks for forceLogout, the provider user is logged out and
     * deleted before the page loads.
     */
    public void loadWebLoginUrl(String providerId){

        // deepLinkInfo comes from the base activity. The forceLogout query parameter defaults to
        // false when absent.
        boolean forceLogout = Uri.parse(deepLinkInfo.getAppLinkToParse()).getBooleanQueryParameter("forceLogout",false);
        showProgressWheel();
        new GenericAuthWebRequest(providerId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient slApiClient, Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        url = (String) o;
                        // For example, a URL ending in ?s=[session_id] becomes ?s= followed by
                        // this UUID, and the same UUID is saved for the later check.
                        String sessionId = UUID.randomUUID().toString();
                        Config.getInstance().eligibilityGrantSessionId = sessionId;
                        url = url.replace("[session_id]", sessionId);
                        CookieManager.getInstance().removeAllCookies(null);

                        // The page loads only after the logout callback, whatever its success
                        // flag. The stored user for that provider is removed first.
                        if (forceLogout) {
                            AppUser user = AppUser.getMFUserForCurrentAccount();
                            LogoutManager.logout(user.getProviderId(), new LogoutManager.Listener() {
                                @Override
                                public void onLogoutCompletionHandler(Boolean success, MFResponseError responseError) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUser.removeUserByProvider(user.getProviderId());
                                            gotoPage(url);

                                        }
                                    });
                                }
                            });
                        } else {
                            gotoPage(url);
                        }


                        // Runs right away, even while a forced logout is still pending.
                        hideProgressWheel(true);


                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_GENERIC_WEB_LOGIN_API_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId",null);
                        eventLogger.setSLApiDetails(slApiClient, true);
                        eventLogger.addBodyParam("url",url);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }

            @Override
            public void onErrorResponse(SLApiClient slApiClient, MFResponseError mfResponseError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        flashMessage.setTitleText(mfResponseError.getTitle());
                        flashMessage.setSubTitleText(mfResponseError.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fm) {
                                loadWebLoginUrl(providerId);
                            }
                        });
                        flashMessage.present();

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.setApiError(mfResponseError);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_GENERIC_WEB_LOGIN_API_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId",null);
                        eventLogger.setSLApiDetails(slApiClient, false);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        }).fire();
    }



    @Override
    public WebModule getModule() {
        return (WebModule)super.getModule();
    }


    /**
     * Each stage can stop here and come back later through gotoPage(url), with the field url and
     * not the argument, so callers normally pass url. Stages run in this order: read hideReload,
     * download the JS, download the CSS, check the network, resolve the token, handle PDF,
     * external and video-player links, then load with headers. A call that stops early has loaded
     * nothing yet.
     */
    protected void gotoPage(String targetUrl) {
        try {

            Uri myUri = Uri.parse(targetUrl);
            if(myUri.getQueryParameter("hideReload") != null){
                isHideReload = myUri.getQueryParameter("hideReload");
            }

        } catch(Exception e) {
            Log.e("Exception",e.getLocalizedMessage());
            // URI decode error
        }

        // The JS comes first and the CSS second, so a module with both makes two downloads before
        // the page loads. A failed download leaves the field null and its retry runs this check
        // again.
        if(getModule().getInjectJsUrl() != null && URLUtil.isValidUrl(getModule().getInjectJsUrl()) && jsToInject == null) {
            download("js", getModule().getInjectJsUrl());
            return;
        }

        if(getModule().getInjectCssUrl() != null && URLUtil.isValidUrl(getModule().getInjectCssUrl()) && cssToInject == null) {
            download("css", getModule().getInjectCssUrl());
            return;
        }

        Utils.logB("Web URL", targetUrl + " " + headers);

        // resetJSLoad shows the overlay and allows injection again for the new load.
        flashMessage.hide(true);
        resetJSLoad();
        // The retry does nothing until the network is back, so the message stays up.
        if(!NetworkUtils.isNetworkAvailable()) {
            flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
            flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage fm) {
                    if(NetworkUtils.isNetworkAvailable()) {
                        gotoPage(url);
                        flashMessage.hide(false);
                    }
                }
            });
            flashMessage.present();
            return;
        }

        Log.d(" WEB UTL",targetUrl);

        // finalTargetUrl differs from targetUrl only after token substitution. The external branch
        // and the final load use it, while the PDF and video-player checks use targetUrl.
        String finalTargetUrl = targetUrl;
        // If a token is known it is substituted. Otherwise, an identity provider id of 0 first
        // fetches the module type info. A provider with no stored user opens the login screen. A
        // stored user logs in with credentials sent as headers or parameters, depending on server
        // capabilities. Every path here returns without loading; the callbacks call gotoPage
        // again.
        if (targetUrl.contains(URL_TOKEN_KEY)) {

            if(gsTokenValue != null) {
                finalTargetUrl = targetUrl.replace(URL_TOKEN_KEY, gsTokenValue);
            }  else {
                try {

                    if (getModule().getIdentityProviderId() == 0) {
                        getGSModuleTypeInfo();
                    } else {
                        AppUser user = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
                        if (user == null) {
                            openLoginActivity();

                            return;
                        } else {
                            GSLogin loginRequest = new GSLogin(listener);
                            if (GSApiCapabilities.getInstance().isAcceptsAuthViaHeader()) {
                                loginRequest.addHeader("user", user.getUserName());
                                loginRequest.addHeader("pw", user.getPassword());
                            } else {
                                loginRequest.addParam("user", user.getUserName());
                                loginRequest.addParam("pw", user.getPassword());
                            }

                            loginRequest.providerId = getModule().getProviderIdAsString();
                            loginRequest.fire();
                            showProgressWheel();
                        }
                    }

                    // The load waits for the asynchronous step. If anything above throws, the
                    // empty catch falls through and the URL loads with the placeholder still in
                    // it.
                    return;

                } catch (Exception e) {}
            }
        }

        // PDFs go to a chooser and the activity closes whether or not a viewer was found.
        if(targetUrl.endsWith(".pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(targetUrl), "application/pdf");
            Intent intentChoser = Intent.createChooser(intent, "Open File");
            intentChoser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intentChoser);
            } catch (ActivityNotFoundException e) {
                // No Activity can handle PDF. The user needs to install a 3rd party PDF Viewer
            }
            finish();
            return;
        } else if (targetUrl.contains("#openexternal")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalTargetUrl)));
            finish();
            return;
        } else {
            try {
                // A malformed URL is only logged, and the method goes on to load it in the
                // WebView.
                URL url = new URL(targetUrl);
                if (url.getHost().contains("player.vimeo")) {
                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(Color.BLACK);
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    // The custom tab is pinned to the browser package named here and opened with a
                    // black toolbar; this activity then closes.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    customTabsIntent.launchUrl(this, Uri.parse(targetUrl));
                    finish();
                    return;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // Refreshes the locale header, for example en_GB, right before the load.
        addLocalHeader();
        // Registered before loadUrl so the page being loaded can call window.Interface.
        addInterface();
        myWebView.loadUrl(finalTargetUrl, headers);
        // Every download the page starts is handed to an external app. When none can open it, the
        // failure is logged as an event and shown in a toast.
        myWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.WEB_IMPRESSION.getValue());
                        eventLogger.addBodyParam("message",e.getMessage());
                        eventLogger.addBodyParam("exception","ActivityNotFoundException");
                        eventLogger.save();
                        eventLogger.submit();

                        Toast.makeText(ActivityWebView.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void addInterface() {
        WebviewInterface webInterface = new WebviewInterface();
        myWebView.addJavascriptInterface(webInterface, "Interface");
    }

    /**
     * Fetches the script or stylesheet with OkHttp. OkHttp runs its callbacks on a background
     * thread, so all view work goes through runOnUiThread. On success the body is stored by type
     * and gotoPage(url) runs again, which moves on to the next stage. An HTTP error or an IO
     * failure shows a message whose retry restarts gotoPage.
     */
    public void download(String type, String targetUrl) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(targetUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("APp", e.toString());
                ActivityWebView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flashMessage.setTitleText(getString(R.string.sso_failed_to_download_file_title));
                        flashMessage.setSubTitleText(getString(R.string.sso_failed_to_download_file_message));
                        flashMessage.setReTryButtonText(getString(R.string.re_try));

                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fm) {
                                gotoPage(url);
                            }
                        });
                        flashMessage.present();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the background thread. An OkHttp response body can
                    // be read only once.
                    final String aFinalString = response.body().string();
                    Log.e("APp", aFinalString);
                    ActivityWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (type == "js") {
                                jsToInject = aFinalString;
                            } else {
                                cssToInject = aFinalString;
                            }

                            gotoPage(url);
                        }
                    });
                } else {

                    Log.e("APp", "Error");
                    ActivityWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flashMessage.setTitleText(getString(R.string.sso_failed_to_download_file_title));
                            flashMessage.setSubTitleText(getString(R.string.sso_failed_to_download_file_message));
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage fm) {
                                    gotoPage(url);
                                }
                            });
                            flashMessage.present();
                        }
                    });

                }

            }
        });
    }

    /**
     * Called from onPageFinished. With no JS to inject the overlay is removed at once. With JS,
     * the overlay stays until the page posts stopLoading or error. The JS runs wrapped in a
     * function, and the CSS is appended to head as a style element.
     */
    public void injectToPage() {
        if(jsToInject == null) {
         webViewWhiteOverLay.setVisibility(View.GONE);
        }
        if (isJsAlreadyInject) {
            return;
        }

        isJsAlreadyInject = true;
        enrichScriptToInject();

        try {
            if(jsToInject != null) {
                myWebView.loadUrl("javascript:(function f() { " +
                        jsToInject
                        + "})()");
            }

            if(cssToInject != null) {
                // Base64 with NO_WRAP gives one line with no quotes. The stylesheet can then sit
                // inside the single-quoted atob argument without escaping, and no newline breaks
                // the javascript: URL.
                String css = Base64.encodeToString(cssToInject.getBytes(), Base64.NO_WRAP);
                String cssStyleWhiteSpacePreLine = "javascript:(function() { " +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var style = document.createElement('style');" +
                        "style.type = 'text/css';" +
                        "style.innerHTML = window.atob('" + css + "');" +
                        "parent.appendChild(style)})()";

                myWebView.loadUrl(cssStyleWhiteSpacePreLine);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same style injection, delayed by the delay value in injectCssParams, in milliseconds. A
     * missing key leaves the delay at 0. There is no run-once flag, so it repeats on every
     * finished page while applyCssToAllPages is true.
     */
    private void injectCssToAllPage() {

        int delay = 0;
        if(cssToInject != null) {
            try {
               delay =  getModule().injectCssParams().getInt("delay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String encodedString = Base64.encodeToString(cssToInject.getBytes(), Base64.NO_WRAP);
            // Created from onPageFinished on the main thread, so the delayed runnable also runs
            // there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    String cssStyleWhiteSpacePreLine = "javascript:(function() { " +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var style = document.createElement('style');" +
                            "style.type = 'text/css';" +
                            "style.innerHTML = window.atob('" + encodedString + "');" +
                            "parent.appendChild(style)})()";
                    myWebView.loadUrl(cssStyleWhiteSpacePreLine);



                }
            }, delay);


        }

    }

    /**
     * Fills placeholders in jsToInject in place, so a second call finds them already replaced.
     * Fixed tokens get the member id, the default club id and the installation id. Then each key
     * of injectJsParams is replaced literally by its value; for example, {"%COLOR%":"red"} turns
     * every %COLOR% into red. An exception in that loop stops the remaining keys.
     */
    public void enrichScriptToInject() {
        if(jsToInject == null)  return ;
        try {
            //custom placeholders
            AppUser currentUser = com.albelix.config.Config.getInstance().getCurrentUser();
            // With no current user, ##USERID_ID## stays in the script. Any exception from the
            // replacement is swallowed.
            if(currentUser != null) {
                jsToInject = jsToInject.replace("##USERID_ID##", currentUser.getMemberId());
            }
        } catch (Exception e) {

        }

        // For example, default club id 42 turns every ##CLUB_ID## into 42.
        jsToInject = jsToInject.replace("##CLUB_ID##", com.albelix.config.Config.getInstance().getDefaultClubId() + "");
        jsToInject = jsToInject.replace("##APP_INSTALLATIONID##", com.albelix.config.Config.getSLAppInstallationId());

        try {
            JSONObject param = getModule().injectJsParams();
            if (param != null) {
                Iterator<String> iter = param.keys();
                while (iter.hasNext()) {
                    String tokenName = iter.next();
                    String value = param.getString(tokenName);
                    jsToInject = jsToInject.replace(tokenName, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void refreshPage() {
        myWebView.reload();
    }

    private void goBack() {
        myWebView.goBack();
    }
    private void stopLoading() {
        myWebView.stopLoading();
    }
    private void goForward() {
        myWebView.goForward();
    }

    /**
     * The bar shows only when the module allows it and there is history to move through.
     */
    private void setBottomBarVisibility(){
        if(allowShowingBottomBar){
            Log.d(TAG,"allowShowingBottomBar is TRUE");
        }else{
            Log.d(TAG,"allowShowingBottomBar is FALSE");
        }
        if(allowShowingBottomBar && (myWebView.canGoBack() || myWebView.canGoForward())) {
            findViewById(R.id.bottom_navigation_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_navigation_bar).setVisibility(View.GONE);
        }
    }
    /**
     * Tests every expression of the payment template against the URL. The loop does not break, so
     * the last matching expression supplies type and regex. On a match the launching intent
     * receives the template data and the URL, the result is set to RESULT_OK, and loading stops
     * while the activity finishes. An invalid pattern throws into the empty catch, which ends the
     * check.
     */
    public Boolean checkForRegexMatch(String url){
        Boolean isForPayment = false;
        if(paymentTemplate != null) {
            MFPaymentTemplateResult result = new MFPaymentTemplateResult();
            try {
                if (paymentTemplate.paymentExpressions != null) {
                    for (MFPaymentTemplateResult r : paymentTemplate.paymentExpressions) {
                        Pattern pattern = Pattern.compile(r.regex);
                        Matcher matcher = pattern.matcher(url);
                        if (matcher.find()) {

                            isForPayment = true;
                            result = r;


                        }
                    }
                }

                if (isForPayment) {
                    // Reusing getIntent sends the original launch extras back together with the
                    // payment fields.
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra("type", result.type);
                    resultIntent.putExtra("expr", result.regex);
                    resultIntent.putExtra("ssoTemplate", paymentTemplate.ssoTemplateString);
                    resultIntent.putExtra("url", url);
                    resultIntent.putExtra("paymentMeta", paymentTemplate.paymentMetaString);
                    setResult(RESULT_OK, resultIntent);
                    stopLoading();
                    finish();
                }
            } catch (Exception ex) {

            }
        }
        return isForPayment;

    }

    /**
     * Exchanges the grant code for a user on the backend. On success it logs the web login with
     * the returned ids and finishes through permissionGrantActionCompleted. On failure it hides
     * the wheel and shows the error in a dialog.
     */
    public void getUserForCode(String code){
        showProgressWheel();
        GetUserForCodeRequest getUserForCodeRequest = new GetUserForCodeRequest(code, new SLApiClient.ResultListener<GetUserForCodeRequest>() {
            @Override
            public void onSuccessResponse(SLApiClient slApiClient,  GetUserForCodeRequest request) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.WebLoginSuccess.getValue());
                        eventLogger.addBodyParam("webViewUrl", url);
                        eventLogger.addHeaderParam("externalIdentityId",request.memberId);
                        eventLogger.addHeaderParam("username",request.username);
                        eventLogger.addHeaderParam("externalIdentityProvider",request.providerId);
                        eventLogger.save();
                        eventLogger.submit();
                        hideProgressWheel(true);
                        permissionGrantActionCompleted();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient slApiClient,  MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        showDialog(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        getUserForCodeRequest.fire();
    }

    /**
     * Tells licence-check observers that the login succeeded, then closes the activity after 2000
     * ms.
     */
    public void permissionGrantActionCompleted(){
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false)){
            Config.getInstance().loggedInSuccessfully.onNext(true);
        }


        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }




    /**
     * Opens the link only when it has a text parameter. For example, ?text=Hi opens the external
     * app, and a link without text is ignored. Any launch failure shows a not-installed toast.
     */
    private void openWhatsApp(Uri data) {
        String message = data.getQueryParameter("text");
        if(message == null) return ;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }
    public class MyWebViewClient extends WebViewClient {

        /**
         * Returning true keeps the WebView from loading the URL; returning false lets it load. The
         * payment match runs first, and on a match the activity is already finishing, yet the
         * checks below still run. Schemes are then tested in order: deep link, the whatsapp
         * scheme, tel, mailto, PDF, store, external, the two specific mfa hosts, and then any
         * other mfa text.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            if(checkForRegexMatch(url)){
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);


            }
            try {

                Uri myUri = Uri.parse(url);
                if(myUri.getQueryParameter("hideReload") != null){
                    isHideReload = myUri.getQueryParameter("hideReload");
                }

            } catch(Exception e) {
                Log.e("Exception",e.getLocalizedMessage());
                // URI decode error
            }
            Log.d("shouldOverrideUrlLoading", url);

            if (Utils.isADeepLink(url)) {
                openDeepLink(url);
                return true;
            }

            if(url.startsWith("whatsapp:")){
                Uri myUri = Uri.parse(url);
                openWhatsApp(myUri);
                return true;
            }

            if(url.startsWith("tel:")) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(dialIntent);
                return true;
            }

            // Comma lists become arrays. For example, a To part with two addresses separated by a
            // comma gives a two-element EXTRA_EMAIL, and the same holds for Cc.
            if(url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                if (mailTo.getTo() != null) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo.getTo().split(","));
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                if (mailTo.getCc() != null) {
                    emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc().split(","));
                }

                startActivity(emailIntent);
                return true;
            }

            // This branch has no early return. The method ends with return false, so the WebView
            // also goes ahead with the navigation after the chooser opens.
            if(url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                Intent intentChoser =  Intent.createChooser(intent, "Open File");
                intentChoser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intentChoser);
                } catch (ActivityNotFoundException e) {
                    // No Activity can handle PDF. The user needs to install a 3rd party PDF Viewer
                }
            } else if (url.contains("play.google.com")) {
                Intent openPlayStore= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(openPlayStore);
                return true;
            } else if (url.contains("#openexternal")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
                return true;
            } else if (url.contains("mfalegend") || url.contains("mfauobsport")) {
                if (view.getContext() instanceof LegendAzureLoginActivity) {
                    ((LegendAzureLoginActivity)view.getContext()).processLegendAppHook(url);
                }
                return true;
            } else if (url.contains("mfa")) {
               return processAppHook(url);
            } else {
                return false;
            }
            return false;
        }

        private boolean processAppHook(String url) {
            if (url.contains("mfa://closeview")) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);

                return true;
            } else if (url.contains("payment")) {
                Uri uri = Uri.parse(url);
                String paymentStatus = uri.getQueryParameter("status");
                String title = uri.getQueryParameter("title");
                String msg = uri.getQueryParameter("message");
                String uuid = uri.getLastPathSegment();

                KinesisEventLog eventLogger = ActivityWebView.this.getEventLogger();
                switch (paymentStatus) {
                    case "Success":
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_WEB_PAYMENT_SUCCESS.getValue());
                        break;
                    case "Cancelled":
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_WEB_PAYMENT_ABORTED.getValue());
                        break;
                    case "Failed":
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_WEB_PAYMENT_FAILURE.getValue());
                        break;
                    default:
                        break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("LEGEND_PAYMENT_INFO"));
                    eventLogger.addHeaderParam("sourceId",jsonObject.get("sourceId"));
                    eventLogger.addBodyParam("price",jsonObject.get("price"));
                    eventLogger.addBodyParam("cartItemsCount",jsonObject.get("cartItemsCount"));
                    eventLogger.addBodyParam("cardId",jsonObject.get("cardId"));
                    eventLogger.addHeaderParam("externalIdentityProvider",jsonObject.get("externalIdentityProvider"));
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                eventLogger.addBodyParam("url",url);
                eventLogger.save();
                eventLogger.submit();

                // Only a return URL whose last segment equals the stored payment return id goes on
                // to the status dialog. Any other id shows the failure dialog, and pressing OK
                // closes the screen.
                if (!uuid.equals(Config.getInstance().getPaymentReturnUUID())) {
                    new AlertDialog.Builder(ActivityWebView.this)
                            .setTitle(App.getLocaleContext().getString(R.string.legend_payment_failed_title))
                            .setMessage("")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityWebView.this.finish();
                                }
                            })
                            .show();
                    return false;
                }

                // With neither title nor message, no dialog appears and the URL loads. Pressing OK
                // on Success sets RESULT_OK with status, title and message. Cancelled and Failed
                // only close, and other statuses stay open.
                if (title != null || msg != null) {
                    new AlertDialog.Builder(ActivityWebView.this)
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (paymentStatus) {
                                        case "Success":
                                            ActivityWebView.this.setResult(RESULT_OK, getIntent().putExtra("status", paymentStatus)
                                                    .putExtra("title", title).putExtra("message", msg));
                                            ActivityWebView.this.finish();
                                            break;
                                        case "Cancelled":
                                            ActivityWebView.this.finish();
                                            break;
                                        case "Failed":
                                            ActivityWebView.this.finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .show();
                }

            } else if (url.contains("mfa") && url.contains("grantSuccess")) {
               processEligibilitySuccessAction(url);
               return true;
            } else if (url.contains("mfa") && url.contains("setlanguage")) {
                userDidSelectLanguage(url);
                return true;
            } else if (url.contains("mfa") && url.contains("logout")) {
                logOutUser();
                return true;
            }

            // Reached by a payment URL with a matching id, so the WebView goes on to load it.
            return false;
        }

        /**
         * A 401 from any request the WebView reports calls webviewUnauthorized, which subclasses
         * can override.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if(errorResponse.getStatusCode() == 401) {
                webviewUnauthorized();
            }

        }

        /**
         * Shows the SSL-handshake message for that error code. For every error it replaces the
         * page with about:blank and logs an SSO failure when isSSO is set.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if(ERROR_FAILED_SSL_HANDSHAKE == errorCode) {
                // SSL Handshake error
                flashMessage.setTitleText(getString(R.string.ssl_handshake_error_title));
                flashMessage.setSubTitleText(getString(R.string.ssl_handshake_error_message));
                flashMessage.present();
            }
            Log.d(TAG,"Page can not be loaded, error code"+errorCode+", loading about:blank");
            Log.d(TAG,description);
            myWebView.loadUrl("about:blank");
            if(isSSO) {
                KinesisEventLog eventLogger = getEventLogger();
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SSO_WEB_FAILURE.getValue());
                eventLogger.addHeaderParam("webViewUrl", failingUrl);
                eventLogger.addHeaderParam("webViewTitle", webView.getTitle());
                eventLogger.save();
                eventLogger.submit();
            }

        }

        /**
         * Picks the message from the primary SSL error and shows the dialog. The Cancel button
         * cancels the request and closes the activity.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityWebView.this);

            int messageResource;
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    messageResource = R.string.ssl_error_not_valid;
                    break;
                case SslError.SSL_EXPIRED:
                    messageResource = R.string.ssl_error_expired;
                    break;
                case SslError.SSL_IDMISMATCH:
                    messageResource = R.string.ssl_error_hostname_mismatch;
                    break;
                case SslError.SSL_UNTRUSTED:
                    messageResource = R.string.ssl_error_not_trusted;
                    break;
                default:
                    messageResource = R.string.ssl_error_common;
                    break;
            }

            builder.setTitle(R.string.ssl_error_title);
            builder.setMessage(messageResource);
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * Hides the progress bar, and sets the page title unless it contains http, as a page
         * without a title reports its URL instead. It updates the back, forward and bottom bar
         * from the history and logs an impression or SSO success. Then it runs injectToPage and,
         * when the module asks for it, the delayed CSS for every page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG,"onPageFinished: Page finished loading");
            try {

                progressBar.setVisibility(View.INVISIBLE);


                if(view.getTitle() != null && !view.getTitle().contains("http")) {
                    setTitle(view.getTitle());
                }

                if(myWebView.canGoBack()) {
                    findViewById(R.id.titlebar_btn_back).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.titlebar_btn_back).setVisibility(View.GONE);
                }
                if(myWebView.canGoForward()) {
                    findViewById(R.id.titlebar_btn_forward).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.titlebar_btn_forward).setVisibility(View.GONE);
                }
                setBottomBarVisibility();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            KinesisEventLog eventLogger = getEventLogger();
            if (isSSO) {
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SSO_WEB_SUCCESS.getValue());
            } else {
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.WEB_IMPRESSION.getValue());
            }

            eventLogger.addBodyParam("webViewUrl", url);
            eventLogger.addBodyParam("webViewTitle", view.getTitle());
            eventLogger.save();
            eventLogger.submit();

            injectToPage();

            try {
                // A missing applyCssToAllPages key throws JSONException, which is caught, so
                // nothing is injected.
                boolean applyCssToAllPages = getModule().injectCssParams().getBoolean("applyCssToAllPages");
                if(applyCssToAllPages) {
                    injectCssToAllPage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Logs out with a null provider id. When the logout finishes, whatever the success flag,
         * it calls permissionGrantActionCompleted, which reports success to licence-check
         * observers and closes the screen.
         */
        private void logOutUser()
        {
            LogoutManager.logout(null, new LogoutManager.Listener() {

                @Override
                public void onLogoutCompletionHandler(Boolean success, MFResponseError responseError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            permissionGrantActionCompleted();
                        }
                    });
                }
            });



        }

        private void userDidSelectLanguage(String url){
            Uri uri = Uri.parse(url);
            String lang = uri.getLastPathSegment();
            showProgressWheel();
            UpdateAppInstallation updateAppInstallation = new UpdateAppInstallation(new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient request, Object response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            Config.getInstance().setSelectedLanguage(ActivityWebView.this,lang);
                            if(com.albelix.config.Config.getInstance().isOpnedAppStartLicence){
                                Intent intent = new Intent(ActivityWebView.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                        }
                    });

                }

                @Override
                public void onErrorResponse(SLApiClient slApiClient, MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            showDialog(error.getTitle(),error.getDescription());
                        }
                    });

                }
            });

            updateAppInstallation.addBodyParam("languagePreference",lang);
            updateAppInstallation.fire();



        }

        /**
         * Accepts the grant only when the sessionId query value equals, ignoring case, the id
         * stored by loadWebLoginUrl. For example, a value that differs from the stored UUID, or no
         * stored id at all, fails. A verified grant with a code exchanges it through
         * getUserForCode, and one without a code completes at once. A failed check shows the
         * invalid-session dialog and closes after 3000 ms.
         */
        public void processEligibilitySuccessAction(String url){
            showProgressWheel();
            boolean isVerifiedSession = false;
            Uri uri = Uri.parse(url);
            if(uri.getQueryParameter("sessionId") != null) {
                System.out.println(Config.getInstance().eligibilityGrantSessionId);
                System.out.println(uri.getQueryParameter("sessionId"));
                if (Config.getInstance().eligibilityGrantSessionId != null && Config.getInstance().eligibilityGrantSessionId.equalsIgnoreCase(uri.getQueryParameter("sessionId"))) {
                    isVerifiedSession = true;
                }
            }

            if(isVerifiedSession) {
                if (uri.getQueryParameter("code") != null) {
                    getUserForCode(uri.getQueryParameter("code"));
                } else {
                    permissionGrantActionCompleted();
                }

            } else {
                showDialog(App.instance().getResources().getString(R.string.mf_licence_invalid_session_title),
                App.instance().getResources().getString(R.string.mf_licence_invalid_session_msg));

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }

        }
    }

    /**
     * Does nothing in this class.
     */
    public void processLegendAppHook(String url) {
    }

    /**
     * MyWebViewClient calls this for every HTTP 401 it receives.
     */
    public void webviewUnauthorized() {
         // do nothing
    }

    // Receives native actions posted by page scripts
    public class WebviewInterface {

        /**
         * WebView calls bridge methods off the main thread, so view changes are posted with
         * runOnUiThread. For example, {"type":"stopLoading","delay":"500"} removes the overlay and
         * wheel after 500 ms. A missing or non-numeric delay gives 0. An error type removes them
         * and shows the failure message without a retry action. Unknown types are ignored, and
         * input that is not valid JSON is only logged.
         */
        @JavascriptInterface
        public void handleNativeAction(String data) {

            Log.i("handleNativeAction", "jsonData : "+data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                Log.i("handleNativeAction", jsonObject.toString());
                String type = jsonObject.getString("type");
                int delay = 0;
                try {
                    delay = Integer.parseInt(jsonObject.getString("delay"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.i("handleNativeAction type ===>>>", type);
                if(type != null) {
                    int finalDelay = delay;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(type.equals("stopLoading")) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        webViewWhiteOverLay.setVisibility(View.GONE);
                                        hideProgressWheel(true);
                                    }
                                }, finalDelay);
                            }

                            if(type.equals("error")) {
                                webViewWhiteOverLay.setVisibility(View.GONE);
                                hideProgressWheel(true);
                                flashMessage.setTitleText(getString(R.string.sso_failed_to_download_file_title));
                                flashMessage.setSubTitleText(getString(R.string.sso_failed_to_download_file_message));
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.present();
                            }

                        }
                    });
                }

            } catch (Exception e) {

                Log.i("handleNativeAction", "error : "+data);
            }
        }
    }

    /**
     * Lets injectToPage run again and covers the page until that injection finishes.
     */
    private void resetJSLoad() {
        isJsAlreadyInject = false;
        webViewWhiteOverLay.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up the module's identity provider id and stores it on the module, then runs gotoPage
     * again so the token step can use the stored user. On error a message appears whose retry
     * repeats this lookup when the network is available.
     */
    private void getGSModuleTypeInfo() {
        new GSModuleTypeApi(new BaseApiClient.Listener<GSModuleTypeInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient baseApiClient, GSModuleTypeInfo gsModuleTypeInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getModule().setIdentityProviderId(gsModuleTypeInfo.getIdentityProviderId());
                        gotoPage(url);
                    }
                });

            }

            @Override
            public void onErrorResponse(BaseApiClient baseApiClient, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flashMessage.setTitleText(null);
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fm) {
                                if(NetworkUtils.isNetworkAvailable()) {
                                    getGSModuleTypeInfo();
                                    flashMessage.hide(false);
                                }
                            }
                        });
                        flashMessage.present();

                    }
                });

            }
        }).fire();
    }

    /**
     * The empty catch covers a WebView that was never found.
     */
    @Override
    protected void onDestroy() {
        try {
            myWebView.destroy();
        }
        catch(NullPointerException e){
        }
        super.onDestroy();
    }

    /**
     * Passes the activity's resume on to the WebView.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            myWebView.onResume();
        }
        catch(NullPointerException e){
        }
    }

    /**
     * Passes the activity's pause on to the WebView.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            myWebView.onPause();
        }
        catch(NullPointerException e){
        }
    }

    /**
     * The refresh item appears only outside the start-licence flow, outside payment, and while
     * isHideReload is exactly false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!com.albelix.config.Config.getInstance().isOpnedAppStartLicence && !isPayment && "false".equals(isHideReload)){
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.webview_nav, menu);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refresh resets injection so the scripts run again after the reload. Home during a licence
     * check reports failure, then falls through to the base handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            resetJSLoad();
            progressBar.setVisibility(View.VISIBLE);
            myWebView.reload();
            return true;
        }else if(id == android.R.id.home && getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false)){
            com.albelix.config.Config.getInstance().loggedInSuccessfully.onNext(false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Locale.toString gives values like en_GB, or just en when there is no country.
     */
    public void addLocalHeader() {
        headers.put("locale",Locale.getDefault().toString());
    }

    /**
     * Receives the result of the login fired by gotoPage for the member-token placeholder.
     */
    BaseApiClient.Listener listener = new  BaseApiClient.Listener<AppUser>(){
        // Keeps the token and writes it, with provider type gs, onto a copy taken out of Realm. A
        // managed Realm object may change only inside a transaction, so the detached copy is saved
        // instead. gotoPage then runs again and substitutes the token.
        @Override
        public void onSuccessResponse(BaseApiClient baseApiClient, AppUser response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    gsTokenValue = response.getAccessToken();
                    if(gsTokenValue == null) {
                        // For example, a response without a token leaves --MEMBERTOKEN-- itself,
                        // so the URL stays unchanged and loads without a new login.
                        gsTokenValue = URL_TOKEN_KEY;
                    }
                    AppUser mfUser = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
                    AppUser appUser =  Realm.getDefaultInstance().copyFromRealm(mfUser);
                    appUser.setAccessToken(gsTokenValue);
                    appUser.setProviderType("gs");
                    appUser.save();

                    gotoPage(url);
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient baseApiClient, MFResponseError mfResponseError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);

                    // Any error other than having no network sends the user to the login screen.
                    // Having no network shows a retry that runs gotoPage.
                    if (mfResponseError.getCode() != MFResponseError.MF_REQUEST_NO_NETWORK) {
                        openLoginActivity();
                    } else {
                        flashMessage.setTitleText(mfResponseError.getTitle());
                        flashMessage.setSubTitleText(mfResponseError.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage fm) {
                               gotoPage(url);
                            }
                        });
                        flashMessage.present();

                    }
                }
            });

        }
    };

    /**
     * The login screen returns through onActivityResult with request code 111.
     */
    private void openLoginActivity(){
        Intent i  = new Intent(ActivityWebView.this, GSLoginActivity.class);
        i.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, getModule()));
        startActivityForResult(i, 111);
    }

    /**
     * For request 111, result code 4 carries GS_TOKEN, which is stored, or the key when absent,
     * before the page is reloaded; any other result closes. File-chooser results are turned into a
     * URI array for file_path. Cancel sends null, and a result code that is neither OK nor cancel
     * also sends null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == 4) {
                resetJSLoad();
                gsTokenValue = data.getStringExtra("GS_TOKEN");
                if(gsTokenValue == null) {
                    gsTokenValue = URL_TOKEN_KEY;
                }
                gotoPage(url);
            } else {
                finish();
            }
        }


        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Null means no chooser from onShowFileChooser is waiting.
            if (null == file_path) {
                return;
            }
            if (resultCode == RESULT_CANCELED) {
                file_path.onReceiveValue(null);
                return;
            }
            Uri result[] = null;
            if (resultCode == RESULT_OK) {
                String dataString = null;
                ClipData item;
                try {
                    // A camera capture can return no intent at all. The call then throws, item
                    // becomes null and dataString stays null, so the prepared capture file is
                    // returned.
                    item = data.getClipData();
                    dataString = data.getDataString();
                } catch (Exception ex) {
                    item = null;
                }

                // A camera capture with no data goes to the first branch, a multiple pick fills
                // one URI for each clip item, and everything else falls to the bitmap branch.
                if (item == null && dataString == null && cam_file_data != null) {
                    // camera capture wrote to the prepared file
                    result = new Uri[]{Uri.parse(cam_file_data)};
                } else if (null != item) {
                    result = new Uri[item.getItemCount()];
                    for (int i = 0; i < item.getItemCount(); i++) {
                        ClipData.Item curItem = item.getItemAt(i);
                        result[i] = curItem.getUri();
                    }
                } else {
                    try {
                        // A single picked file also comes here. With no data bitmap, the lookup
                        // throws into the empty catch, dataString keeps the picked URI, and that
                        // one URI is returned.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        dataString = MediaStore.Images.Media.insertImage(this.getContentResolver(), photo, null, null);
                    } catch (Exception x) {
                    }
                    result = new Uri[]{Uri.parse(dataString)};

                }
            }
            // WebView expects the callback to be answered once. Clearing it afterwards lets the
            // next chooser start cleanly.
            file_path.onReceiveValue(result);
            file_path = null;
        }

    }

    /**
     * On API 23 and above it asks for storage and camera together if either is missing, and
     * returns false for this attempt. The chooser then reports it did not handle the request, so
     * the user has to open the picker again after granting.
     */
    public boolean file_permission() {
        if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The name starts with the current date and time, and createTempFile adds a unique suffix. If
     * the app's external Pictures directory is null, createTempFile falls back to the default
     * temporary directory.
     */
    private File create_image() throws IOException {
        String file_name = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storage_dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(file_name, ".jpg", storage_dir);
    }

    /**
     * Same as create_image, for a .3gp video file in the same directory.
     */
    private File create_video() throws IOException {
        @SuppressLint("SimpleDateFormat") String file_name = "file_" + new SimpleDateFormat("yyyy_mm_ss").format(new Date()) + "_";
        File storage_dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(file_name, ".3gp", storage_dir);
    }

    /**
     * Handles full-screen video by laying the page's custom view over the window, and page file
     * inputs by offering the file picker plus camera capture.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        protected FrameLayout mFullscreenContainer;
        ChromeClient() {}

        public Bitmap getDefaultVideoPoster()
        {
            // Returns no poster unless a full-screen view is showing.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView: it removes the view, restores the saved system UI flags and
         * orientation, and then tells WebView the view is gone.
         */
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        /**
         * A second show request while one is showing hides the current view and does not show the
         * new one. Otherwise it saves the current UI flags and orientation for onHideCustomView,
         * then fills the window with the view.
         */
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();

            this.mCustomViewCallback = callback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (!file_permission() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                return false;
            }
            boolean image = false;
            boolean video = false;


            file_path = filePathCallback;
            String acceptTypes[] = fileChooserParams.getAcceptTypes();
            for (String acceptType : acceptTypes) {
                String[] splittedTypes = acceptType.split(", ?+");
                for (String splittedType : splittedTypes) {
                    switch (splittedType) {
                        case "image/*":
                            image = true;
                            break;
                        case "video/*":
                            video = true;
                            break;
                        case "*/*":
                            image = true;
                            video = true;
                            break;
                    }
                }
            }

            if (fileChooserParams.getAcceptTypes().length == 0) {
                image = true;
                video = true;
            }

            Intent takePictureIntent = null;
            if (image) {
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if(takePictureIntent.resolveActivity(getPackageManager()) != null){
                    File photoFile = null;
                    try{
                        photoFile = create_image();
                        takePictureIntent.putExtra("PhotoPath", cam_file_data);
                    }catch(IOException ex){
                        Log.e(TAG, "Image file creation failed", ex);
                    }
                    if(photoFile != null){
                        // onActivityResult parses this file: path back into a URI when the capture
                        // returns no data.
                        cam_file_data = "file:"+ photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    else{
                        cam_file_data = null;
                        takePictureIntent = null;
                    }
                }
            }

            Intent takeVideoIntent = null;
            if (video) {
                takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                    File videoFile = null;
                    try {
                        videoFile = create_video();
                    } catch (IOException ex) {
                        Log.e(TAG, "Video file creation failed", ex);
                    }
                    //a photo comes back without data, so its file stays the capture's result; a video returns its own uri
                    if (videoFile != null) {
                        if (takePictureIntent == null) cam_file_data = "file:" + videoFile.getAbsolutePath();
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                    } else {
                        if (takePictureIntent == null) cam_file_data = null;
                        takeVideoIntent = null;
                    }
                }
            }

            // The file picker allows any type and several files at once, which is why
            // onActivityResult reads ClipData.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType(file_type);
            if (multiple_files) {
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            // The capture intents that survived appear as extra entries beside the file picker.
            Intent[] intentArray;
            if(takePictureIntent != null && takeVideoIntent != null){
                intentArray = new Intent[]{takePictureIntent, takeVideoIntent};
            }else if(takePictureIntent != null){
                intentArray = new Intent[]{takePictureIntent};
            }else if(takeVideoIntent != null){
                intentArray = new Intent[]{takeVideoIntent};
            }else{
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // Uses request code 1, the same as FILECHOOSER_RESULTCODE, so the result is handled in
            // that branch.
            startActivityForResult(chooserIntent, file_req_code);
            return true;
        }

        /**
         * Opens a single any-type picker with the chooser request code and keeps the single-URI
         * callback in mUploadMessage.
         */
        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);


        }

    }
}
