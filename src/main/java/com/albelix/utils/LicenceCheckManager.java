/*
 * Runs licence checks through a single shared manager. licenceCheck posts the action, source id
 * and optional params to the server, and proccessGrantAction turns the answer into calls on the
 * listener. For a grant action, it subscribes to Config's loggedInSuccessfully before the listener
 * opens the page. The page's outcome then either cancels, repeats the check with the saved
 * arguments, or counts as granted. The last check's activity, arguments and listener are held in
 * fields for that repeat, so each new check replaces them.
 */
package com.albelix.utils;

import android.app.Activity;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

/**
 * Checks with the server whether the member may do an action, and runs the answer: open
 * (granted), a pay wall, a grant action (a page the member must pass, which reports back through
 * Config.loggedInSuccessfully) or a message (denied).
 */
public class LicenceCheckManager {

    /** Boolean extra of a screen that was opened for a grant action. */
    public static final String LICENCE_CHECK_ACTION = "LICENCE_CHECK_ACTION";

    public interface LicenceListener {
        void onGrantActionSuccess(LicenceResponse response);

        void openPayWall(String url);

        void onGrantAction(String url);

        void showLoader(boolean show);

        void showUserMessage(String title, String message);

        void onLicenceCancel();
    }

    private static LicenceCheckManager instance;

    public LicenceListener grantActionListner;
    private Disposable grantActionDisposable;
    private Activity activity;
    private String action;
    private String sourceId;
    private JSONObject params;

    /**
     * Created on first use and reused afterwards, so every caller shares the saved check state and
     * listener.
     */
    public static LicenceCheckManager getInstance() {
        if (instance == null) {
            instance = new LicenceCheckManager();
        }
        return instance;
    }

    public void licenceCheck(Activity activity, String action, String sourceId, JSONObject params, LicenceListener listener) {
        // Saved so that a check can be repeated with the same inputs after a grant action passes.
        this.activity = activity;
        this.action = action;
        this.sourceId = sourceId;
        this.params = params;
        this.grantActionListner = listener;
        // The loader stays on until the answer, success or error, is handled on the UI thread.
        listener.showLoader(true);
        LicenceCheckRequest request = new LicenceCheckRequest(new SLApiClient.ResultListener<LicenceResponse>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final LicenceResponse result) {
                // Server callbacks are moved onto the activity's UI thread before any listener
                // call.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showLoader(false);
                        proccessGrantAction(result, true);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showLoader(false);
                        // A failed request shows the error's texts; LicenceCheckRequest fills in
                        // missing ones from the code.
                        listener.showUserMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        request.addBodyParam("action", action);
        request.addBodyParam("sourceId", sourceId);
        // params is sent as a nested JSON object only when it is given.
        if (params != null) request.addBodyParam("params", params);
        request.fire();
    }

    /**
     * Runs a licence answer with grantActionListner. After a grant action passes, a licence check
     * is asked again when the answer came from one (fromLicenceCheck), else it counts as granted.
     */
    public void proccessGrantAction(final LicenceResponse response, final boolean fromLicenceCheck) {
        final LicenceListener listener = grantActionListner;
        // Uses the listener of the latest licenceCheck, not one passed in; if there is no listener
        // or no answer, nothing happens.
        if (listener == null || response == null) return;
        switch (response.licenceStatus) {
            case LicenceResponse.GRANTED:
                listener.onGrantActionSuccess(response);
                break;
            case LicenceResponse.PAYWALL:
                listener.openPayWall(response.url);
                break;
            case LicenceResponse.GRANT_ACTION:
                // Only one grant action waits at a time, so a previous wait is dropped before the
                // new one starts.
                if (grantActionDisposable != null) grantActionDisposable.dispose();
                // take(1) reacts to the first value delivered after subscribing and then ends the
                // subscription; the subscription is made before onGrantAction, so the page's
                // result is not missed.
                grantActionDisposable = Config.getInstance().loggedInSuccessfully.take(1).subscribe(success -> {
                    if (!success) {
                        listener.onLicenceCancel();
                    } else if (fromLicenceCheck) {
                        // Re-checks with the stored activity, action, source id and params; the
                        // second answer passes through this method again.
                        licenceCheck(activity, action, sourceId, params, listener);
                    } else {
                        listener.onGrantActionSuccess(response);
                    }
                });
                listener.onGrantAction(response.url);
                break;
            // DENIED and any unknown status land here and show the answer's title and message.
            default:
                listener.showUserMessage(response.title, response.message);
                break;
        }
    }
}
