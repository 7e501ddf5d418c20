/*
 * Shows one info article in a WebView, with its featured image, title and a share action. The
 * article comes either as a parcel in the launching intent or, when only an article id is given,
 * from an InfoArticleRequest. Both paths end in updateView, a menu refresh and a view event.
 * updateView fills an HTML template from a raw resource with the article's CSS path and body. Load
 * failures and missing data are shown in a flash message, and every outcome is logged through
 * KinesisEventLog.
 */
package com.albelix.info;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.news.NewsArticleRequest;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import java.io.InputStream;

import org.parceler.Parcels;

public class InfoDetailActivity extends BaseActivity{

    /**
     * Article id from the intent; it is used only when no parcelled Info was passed, and it
     * identifies failed loads in the logs.
     */
    private String infoId = null;
    private Info info = null;
    /**
     * Assigned only in updateView, so it stays null until an article is shown; the lifecycle
     * methods catch the resulting NullPointerException.
     */
    WebView myWebView=null;
    private FlashMessage flashMessage;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.news_info_detail_activity);
        this.updateActionBar();
        setLogEventType(ServerLogRequest.EventType.INFO_ARTICLE_VIEW);
        super.onCreate(savedInstanceState);
        getActiveActionBar().setTitle("");

        info = Parcels.unwrap(getIntent().getParcelableExtra("Info_PARCEL_KEY"));
        try {
            infoId = getIntent().getStringExtra("detail_view_article_id");
        }catch (NullPointerException e){
        }
        // A parcelled Info wins over an id and needs no network call. With neither, nothing is
        // loaded and the screen stays empty.
        if (info == null  && infoId != null){
            loadFromServer();
        }else if(info != null){
            updateView();
            invalidateOptionsMenu();
            // A null request means the view event carries no API details, because nothing was
            // fetched.
            sendInfoDetailOpenEvent(null);
        }
        SourceInfo sourceInfo = getSourceInfo();
        // The Object casts make String.valueOf(Object) the overload used. With no article and no
        // id, meta1 becomes the text "null" rather than the call failing.
        sourceInfo.setMeta1(String.valueOf(info == null ? (Object) infoId : (Object) info.getId()));

        isSubscribedClub();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_detail_menu, menu);

        MenuItem share = menu.findItem(R.id.share_button);
        // The share item is shown only once an article exists. invalidateOptionsMenu after a load
        // re-runs this check.
        if (info != null){
            share.setVisible(true);
        }else{
            share.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.share_button) {

            shareArticle();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        try {
            myWebView.destroy();
        }catch (NullPointerException e){
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            myWebView.onResume();
        } catch (NullPointerException ex){
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        try {
            myWebView.onPause();
        } catch (NullPointerException ex){
        }
    }

    /**
     * Fills the screen from the current info. A null info shows the no-data message instead.
     * Missing views are caught by the NullPointerException handlers, so a layout without them
     * shows what it can.
     */
    private void updateView(){

        if (info == null){
            showErrorMessage(getString(R.string.default_error_title_no_data),null);
            return;
        }

        ActionBarUtils.setActionBar(this,true);
        getActiveActionBar().setTitle("");
        ImageView featuredImage = findViewById(R.id.featured_image);

        if (featuredImage != null){
            // When getFeaturedImageAuto is true the header image is hidden. Otherwise it is loaded
            // from getImageUrl.
            if (!info.getFeaturedImageAuto()){
                featuredImage.setVisibility(View.VISIBLE);
                Uri pictureUrl = Uri.parse(info.getImageUrl());
                // Glide is not started for an activity that is finishing or destroyed, since this
                // also runs from an asynchronous load callback.
                if (!isFinishing() && !isDestroyed()) {
                    Glide.with(this)
                            .load(pictureUrl)
                            .into(featuredImage);
                }
            }else{
                featuredImage.setVisibility(View.GONE);
            }
        }
        try {
            TextView date = findViewById(R.id.date);
            date.setVisibility(View.GONE);
        } catch (NullPointerException ex){

        }
        try {
            TextView title = findViewById(R.id.title);
            title.setText(info.getTitle());
            Resources res = this.getResources();
            InputStream is = res.openRawResource(R.raw.news_detal);

            String html = Utils.convertStreamToString(is);
            String defaultCssUrl =info.getCssPath();
            // String.replace swaps every occurrence of the placeholder. A null CSS path or body
            // becomes an empty string, so no placeholder text is left in the page.
            if (defaultCssUrl !=null){
                html = html.replace("[CSS_FILE]", defaultCssUrl);
            }else {
                html = html.replace("[CSS_FILE]", "");
            }
            if (info.getBody() != null) {
                html = html.replace("[BODY]", info.getBody());
            }else{
                html = html.replace("[BODY]", "");
            }


            myWebView = this.findViewById(R.id.content);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new MFWebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Deep-link URLs inside the article are opened in the app and the WebView does
                    // not load them. All other URLs go to MFWebViewClient's default handling.
                    if ( Utils.isADeepLink(url) ){
                        InfoDetailActivity.this.openDeepLink(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // The active host is the base URL, so relative links and resources in the template
            // resolve against that host.
            myWebView.loadDataWithBaseURL(Preferences.getActiveHost(App.instance()),html, "text/html", "utf8" ,null);
        }catch (NullPointerException ex){

        }
    }
    /**
     * Reached only from the share menu item, which is visible only when info is set, so info is
     * not null here. The share is logged twice: once through LogManager and once as a Kinesis
     * event that is saved and then submitted.
     */
    private void shareArticle() {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, info.getShareSubject());
        shareIntent.putExtra(Intent.EXTRA_TEXT, info.getShareBody());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.Share_Heading)));
        
        LogManager.logEvent(ServerLogRequest.EventType.SHARE,getModule(), Integer.valueOf(Config.getInstance().getActiveClub().getId()), EventSourceType.NATURAL,info.getUrl(),String.valueOf(info.getId()),"INFO_ARTICLE");

        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.INFO_ARTICLE_SHARE_SUCCESS.getValue());
        eventLog.addHeaderParam("sourceId",String.valueOf(info.getId()));
        eventLog.addHeaderParam("confirmed",true);
        eventLog.addBodyParam("sharedChannel",null);
        eventLog.addBodyParam("infoArticleId",info.getId());
        eventLog.addBodyParam("infoArticleName",info.getTitle());

        eventLog.save();
        eventLog.submit();
    }
    /**
     * Logs a successful article view. When a request is given, its URL, timing and parameters are
     * added. success and httpStatus are fixed because this runs only on the success path.
     */
    private void sendInfoDetailOpenEvent(BaseApiClient request){

        KinesisEventLog eventLogger = getEventLogger();

        eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.INFO_ARTICLE_VIEW_SUCCESS.getValue());
        eventLogger.addHeaderParam("sourceId",info.getId());
        eventLogger.addBodyParam("infoArticleId",info.getId());
        eventLogger.addBodyParam("infoArticleName",info.getTitle());

        if (request != null){
            eventLogger.addApiParam("url",request.getUrl());
            eventLogger.addApiParam("duration",request.getExecutionTime());
            if (request.getRequestMethod() == BaseApiClient.HTTPMethod.POST){
                // postParams is filed under "body" for POST and under "params" for any other
                // method.
                eventLogger.addApiParam("body",request.postParams);
                eventLogger.addApiParam("params",null);
            }else{
                eventLogger.addApiParam("body",null);
                eventLogger.addApiParam("params",request.postParams);
            }
            eventLogger.addApiParam("success",true);
            eventLogger.addApiParam("httpStatus",200);
        }

        eventLogger.save();
        eventLogger.submit();
    }

    // MARK: loadFromServer execution
    private void loadFromServer(){
        // The progress wheel is hidden again in both listener callbacks.
        showProgressWheel();
        MFBaseRequest request = getModule() != null && getModule().getType() == Module.ModuleType.NEWS_LIST
                ? new NewsArticleRequest(infoAPIListener, infoId) : new InfoArticleRequest(infoAPIListener,infoId );
        request.fire();
    }
    BaseApiClient.Listener<Object> infoAPIListener = new BaseApiClient.Listener<Object>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final Object response) {
            // a news article request hands on itself, its article in news
            final Info info = response instanceof NewsArticleRequest ? ((NewsArticleRequest) response).news : (Info) response;
            // Both callbacks post their work with runOnUiThread, so view changes run on the UI
            // thread whichever thread the request reports on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is set before invalidateOptionsMenu and updateView, so the share
                    // item and the page both see the loaded article.
                    InfoDetailActivity.this.info = info;
                    invalidateOptionsMenu();
                    updateView();
                    hideProgressWheel(true);
                    sendInfoDetailOpenEvent(request);
                }
            });
        }
        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    invalidateOptionsMenu();
                    showErrorMessage(error.getTitle(),error.getDescription());

                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.INFO_ARTICLE_VIEW_FAILURE.getValue());
                    // No article exists on failure, so the requested id stands in for the source
                    // and the article name is logged as null.
                    eventLog.addHeaderParam("sourceId",infoId);

                    eventLog.addBodyParam("infoArticleId",infoId);
                    eventLog.addBodyParam("infoArticleName",null);

                    if (request != null){
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        if (request.getRequestMethod() == BaseApiClient.HTTPMethod.POST){
                            eventLog.addApiParam("body",request.postParams);
                            eventLog.addApiParam("params",null);
                        }else{
                            eventLog.addApiParam("body",null);
                            eventLog.addApiParam("params",request.postParams);
                        }
                        eventLog.setApiError(error);
                    }

                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };
    /**
     * Title is always set. The subtitle is set only when a description exists, so a null
     * description keeps whatever the flash message already shows.
     */
    private void showErrorMessage(String title, String description){
        updateActionBar();
        ActionBarUtils.setActionBar(this,true);
        getActiveActionBar().setTitle("");
        flashMessage = findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        if (description != null){
            flashMessage.setSubTitleText(description);
        }
        flashMessage.present();
    }
}
