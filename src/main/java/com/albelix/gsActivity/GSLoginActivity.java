/*
 * Reads the user name and password and sends them in a GSLogin call for the module's provider. On
 * success it stores them, with the provider and the current account, on the returned AppUser and
 * saves it. The screen is started with request code 111 and finishes with RESULT_LOGGED_IN, which
 * ActivityListViewFragment matches to reopen its slot picker. A failed login leaves the screen
 * open with an error dialog so the member can retry.
 */
package com.albelix.gsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

import org.parceler.Parcels;

/**
 * Signs the member in to Gladstone for the module's identity provider; the user is kept and the
 * screen ends with result 4 and the token (GS_TOKEN).
 */
public class GSLoginActivity extends BaseActivity {

    /**
     * Returned together with the GS_TOKEN extra; callers check it alongside request code 111.
     */
    public static final int RESULT_LOGGED_IN = 4;

    public static void call(Activity from, Module module, ActivitySite site) {
        Intent intent = new Intent(from, GSLoginActivity.class);
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        // Started from the activity, so the result goes to that activity's onActivityResult with
        // request code 111.
        from.startActivityForResult(intent, 111);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_login_activity);
        ActionBarUtils.setActionBar(this, true);
        setTitle(getString(R.string.gs_login_title));
        updateActionBar();
        findViewById(R.id.gs_login_button).setOnClickListener(v -> login());
    }

    private void login() {
        // Only the user name is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces count.
        final String userName = ((EditText) findViewById(R.id.gs_login_username)).getText().toString().trim();
        final String password = ((EditText) findViewById(R.id.gs_login_password)).getText().toString();
        // If either field is empty, the method stops here with a dialog, before any request is
        // made or the progress wheel appears.
        if (userName.isEmpty() || password.isEmpty()) {
            showDialog(getString(R.string.gs_login_title), getString(R.string.gs_login_missing_fields));
            return;
        }
        // Read once, so the saved user carries the same provider id that the request was sent
        // with.
        final String providerId = getModule().getProviderIdAsString();
        GSLogin request = new GSLogin(new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final AppUser user) {
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    user.setProviderId(providerId);
                    user.setUserName(userName);
                    user.setPassword(password);
                    user.setAccountId(Config.getCurrentAccountId());
                    user.save();
                    // setResult has to come before finish for the caller to receive the code and
                    // the token.
                    setResult(RESULT_LOGGED_IN, new Intent().putExtra("GS_TOKEN", user.getAccessToken()));
                    finish();
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(() -> {
                    hideProgressWheel(false);
                    showDialog(error.getTitle(), error.getDescription());
                });
            }
        });
        // The credentials go as headers named user and pw when the GS API reports that it accepts
        // them there; otherwise they go as request parameters with the same names.
        if (GSApiCapabilities.getInstance().isAcceptsAuthViaHeader()) {
            request.addHeader("user", userName);
            request.addHeader("pw", password);
        } else {
            request.addParam("user", userName);
            request.addParam("pw", password);
        }
        request.providerId = providerId;
        // The wheel is shown just before firing, and both callbacks hide it on the UI thread.
        showProgressWheel();
        request.fire();
    }
}
