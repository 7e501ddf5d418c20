/*
 * Shared base of the Legend screens. It gives typed access to the Legend module and starts
 * sign-in. It turns the sign-in result into the loginDidCompleted or loginDidFailed hooks that
 * subclasses override to redraw or reload. It shows request errors either as a strikes sheet or as
 * a plain dialog, and adds a request's URL to the event log.
 */
package com.albelix.legend;

import android.content.Intent;

import com.albelix.api.MFResponseError;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.modal.LegendStrikes;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

/**
 * Base of the Legend screens: the module, sign-in from the menu and the event logs of Legend requests.
 */
public class LegendBaseActivity extends BaseActivity {

    protected boolean isSearching = false;

    public LegendModule getLegendModule() {
        // The module must be a LegendModule; any other module type makes this cast throw.
        return (LegendModule) getModule();
    }

    public void callLogin() {
        LegendLoginActivity.call(this, getModule(), getSourceInfo(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 112 is handled. The user is looked up again after it, so a RESULT_OK
        // with no stored user for this provider still counts as a failed sign-in.
        if (requestCode == 112) {
            AppUser user = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
            if (resultCode == RESULT_OK && user != null) {
                loginDidCompleted(user);
            } else {
                loginDidFailed();
            }
        }
    }

    public void loginDidCompleted(AppUser user) {
    }

    public void loginDidFailed() {
    }

    /** Shows a request's error; a refusal that carries the member's strikes shows them in the strikes sheet. */
    public void showErrorDialog(MFResponseError error) {
        try {
            LegendStrikeBottomSheetDialogFragment sheet = new LegendStrikeBottomSheetDialogFragment();
            // Any of these failures falls through to the plain dialog: a body that isn't JSON, a
            // JSON body without a "strikes" object, or a null hit along the way.
            sheet.strikes = new LegendStrikes(new JSONObject(error.getResponseBody()).getJSONObject("strikes"));
            // Strike times are shown in the device's current time zone.
            sheet.timeZone = TimeZone.getDefault();
            sheet.show(getSupportFragmentManager(), "strikes");
        } catch (JSONException | NullPointerException e) {
            showDialog(error.getTitle(), error.getDescription());
        }
    }

    public void updateCart() {
    }

    public KinesisEventLog getEventLoggerForRequest(LegendBaseRequest request) {
        // The request's URL is added to the event logger that getEventLogger returns, and that
        // same logger is returned.
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addApiParam("url", request.getUrl());
        return eventLog;
    }
}
