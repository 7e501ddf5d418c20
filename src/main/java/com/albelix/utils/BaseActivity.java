/*
 * Base for the app's screens that reads the source and deep-link info from the launching intent
 * and lazily reads the module. It gives subclasses the club theme on the action bar, menu and
 * refresh spinner, a full-screen progress wheel and dialogs. Opening a link takes up to three
 * steps: openDeepLink resolves a non-app-link URL by a server request, openAppLink(info, source)
 * loads the module the app URL names, and the four-argument openAppLink builds the intent through
 * MFRouter and starts it. Server callbacks move to the UI thread before touching views, and each
 * failure path shown ends in didFailedToOpenAppLink.
 */
package com.albelix.utils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.DeepLinkInfoRequest;
import com.albelix.splash.ModuleInfoRequest;

import org.parceler.Parcels;

/**
 * Base of the app's screens: the club's colours on the action bar, the progress wheel, dialogs,
 * the module, source and link the screen was opened with, and opening links.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Extra keys under which openAppLink puts Parceler-wrapped SourceInfo and DeepLinkInfo, and
     * under which onCreate reads them back.
     */
    public static final String SOURCE_INFO_PARCEL_KEY = "SourceInfo_PARCEL_KEY";
    public static final String DEEP_LINK_INFO_PARCEL_KEY = "DeepLinkInfo_PARCEL_KEY";

    protected SourceInfo sourceInfo;
    protected DeepLinkInfo deepLinkInfo;
    private Module module;
    private ServerLogRequest.EventType logEventType;
    private MFProgressWheel progressWheel;
    /** A list screen whose answer holds one item opens that item at once. */
    public boolean redirectForSingleItem = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields may stay null when the screen was opened some other way; getSourceInfo
        // substitutes an empty SourceInfo in that case.
        sourceInfo = Parcels.unwrap(getIntent().getParcelableExtra(SOURCE_INFO_PARCEL_KEY));
        deepLinkInfo = Parcels.unwrap(getIntent().getParcelableExtra(DEEP_LINK_INFO_PARCEL_KEY));
        // A subclass must call setLogEventType before super.onCreate for the open to be logged; a
        // non-null savedInstanceState means a recreation, such as after rotation, which is not
        // logged again.
        if (logEventType != null && savedInstanceState == null) {
            LogManager.logEvent(sourceInfo, logEventType, getModule());
        }
    }

    /** Pending app installation updates and store transactions are sent when a screen comes to the front. */
    @Override
    protected void onResume() {
        super.onResume();
        App.instance().appActivityResumed();
    }

    /** The up arrow of a screen that does not handle it itself takes the member back. */
    @Override
    public boolean onSupportNavigateUp() {
        // super navigates up through the declared parent; when it returns false and the screen is
        // not already finishing, back is used instead, and true is returned either way.
        if (!super.onSupportNavigateUp() && !isFinishing()) onBackPressed();
        return true;
    }

    public void setLogEventType(ServerLogRequest.EventType eventType) {
        this.logEventType = eventType;
    }

    public Module getModule() {
        // Cached once found; while it is null, each call reads the intent again.
        if (module == null) {
            module = Parcels.unwrap(getIntent().getParcelableExtra(Module.PARCEL_KEY));
        }
        return module;
    }

    public SourceInfo getSourceInfo() {
        // Created empty on demand and kept in the field, so later calls and getEventLogger see the
        // same object.
        if (sourceInfo == null) sourceInfo = new SourceInfo();
        return sourceInfo;
    }

    /** Whether the screen's club (extra clubId, else the active club) is one of the member's clubs. */
    public boolean isSubscribedClub() {
        // A screen opened without a clubId extra checks the active club; the check walks every
        // stored club.
        int clubId = getIntent().getIntExtra("clubId", Config.getInstance().getDefaultClubId());
        for (Club club : Club.getAll()) {
            if (club.getId() == clubId) return true;
        }
        return false;
    }

    public KinesisEventLog getEventLogger() {
        // Each call builds a new log entry tagged with this screen's module and source; the caller
        // adds parameters and saves it.
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.setModule(getModule());
        eventLog.setSourceInfo(sourceInfo);
        return eventLog;
    }

    public ActionBar getActiveActionBar() {
        return getSupportActionBar();
    }

    public void setTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
        else super.setTitle(title);
    }

    /**
     * Colours the action bar with the club's theme.
     */
    public void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(MFStyle.getInstance().getThemeColor()));
        }
    }

    public void updateMenuColor(Menu menu) {
        // Icons are wrapped with DrawableCompat so the tint applies on every API level, and the
        // wrapped drawable is set back on the item; items without icons are skipped.
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon == null) continue;
            Drawable drawable = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(drawable, MFStyle.getInstance().getThemeContrastColor());
            menu.getItem(i).setIcon(drawable);
        }
    }

    public void updateRefreshColor(SwipeRefreshLayout layout) {
        layout.setColorSchemeColors(MFStyle.getInstance().getThemeColor(), MFStyle.getInstance().getAccentColor());
    }

    public void showProgressWheel() {
        // One wheel per screen, created lazily and reused; it is added over the content view only
        // when detached, so repeated calls do not stack wheels.
        if (progressWheel == null) {
            progressWheel = new MFProgressWheel(this);
        }
        if (progressWheel.getParent() == null) {
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressWheel,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hideProgressWheel(boolean success) {
        // Does nothing when the wheel was never shown or has already been removed.
        if (progressWheel != null && progressWheel.getParent() != null) {
            ((ViewGroup) progressWheel.getParent()).removeView(progressWheel);
        }
    }

    public void showDialog(String title, String message) {
        // Skipped on a finishing or destroyed screen, so a late server callback does not show a
        // dialog on a closing window.
        if (isActivityDestroyed()) return;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Opens a universal link or an app link: its module, or the page it names.
     */
    public void openDeepLink(String url) {
        // App-link URLs are handled locally with no server round trip; any other URL is sent as
        // the url parameter to DeepLinkInfoRequest, which answers with what it points to.
        if (url.startsWith(Utils.APP_LINK_SCHEME)) {
            openAppLink(new DeepLinkInfo(url), sourceInfo);
            return;
        }
        showProgressWheel();
        DeepLinkInfoRequest request = new DeepLinkInfoRequest(new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, final DeepLinkInfo response) {
                // The views and startActivity are touched only inside runOnUiThread, so the
                // listener may be called on any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // Both outcomes are logged with the request URL and duration; success also
                        // records the resolved deep-link URL.
                        sendKinesisLog(client, response, null);
                        openAppLink(response, sourceInfo);
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(false);
                        sendKinesisLog(client, null, error);
                        didFailedToOpenAppLink(error);
                    }
                });
            }
        });
        request.addParam("url", url);
        request.fire();
    }

    /**
     * Opens an app link: loads the module it names, then opens it.
     */
    public void openAppLink(final DeepLinkInfo info, final SourceInfo source) {
        Long moduleId = MFRouter.getModuleId(info.getAppUrl());
        // An app URL that names no module id opens with an empty Module and skips the module
        // request.
        if (moduleId == null) {
            openAppLink(new Module(), info, source, info.clearTop);
            return;
        }
        showProgressWheel();
        new ModuleInfoRequest(new BaseApiClient.Listener<Module>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final Module response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        openAppLink(response, info, source, info.clearTop);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(false);
                        didFailedToOpenAppLink(error);
                    }
                });
            }
        }, moduleId).fire();
    }

    public void openAppLink(Module module, DeepLinkInfo info, SourceInfo source, boolean clearTop) {
        // MFRouter returns null when it cannot map the module and link to a screen; that case is
        // reported as a no-data-found error through the same path as a server error.
        Intent intent = MFRouter.getAppLinkIntent(this, module, info);
        if (intent == null) {
            MFResponseError error = new MFResponseError();
            error.setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            didFailedToOpenAppLink(error);
            return;
        }
        // The source is attached only when given, but the link info always is, so the next
        // screen's onCreate can read both back; clearTop removes the screens above an existing
        // instance of the target.
        if (source != null) intent.putExtra(SOURCE_INFO_PARCEL_KEY, Parcels.wrap(SourceInfo.class, source));
        intent.putExtra(DEEP_LINK_INFO_PARCEL_KEY, Parcels.wrap(DeepLinkInfo.class, info));
        if (info.isLicenceCheck) intent.putExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, true);
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void didFailedToOpenAppLink(MFResponseError error) {
        // Subclasses may override this; the default shows the error's title and description in a
        // dialog.
        showDialog(error.getTitle(), error.getDescription());
    }

    public void sendKinesisLog(BaseApiClient client, DeepLinkInfo info, MFResponseError error) {
        KinesisEventLog eventLog = getEventLogger();
        if (client != null) {
            eventLog.addApiParam("url", client.getUrl());
            eventLog.addApiParam("duration", client.getExecutionTime());
        }
        if (info != null) eventLog.addBodyParam("url", info.getDeepLinkUrl());
        // error is null on success and is passed on as it is.
        eventLog.setApiError(error);
        eventLog.save();
    }
}
