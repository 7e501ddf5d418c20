/*
 * Shows the BL sign-in form and posts the typed e-mail and password to the module's BL login
 * endpoint, with its provider id and API key as a header. call starts the screen for a result. On
 * success the returned user is saved and the screen finishes with RESULT_LOGGED_IN, so the caller
 * can match request code 112 and result 5 in onActivityResult. On failure the screen stays open
 * and shows the error's title and description.
 */
package com.albelix.blClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.api.BLLogin;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

/**
 * Signs the member in to BL with e-mail and password; the user is kept and the screen ends with result 5.
 */
public class BLLoginActivity extends BLBaseActivity {

    public static final int REQUEST_LOGIN = 112;
    public static final int RESULT_LOGGED_IN = 5;

    /**
     * The module and source info go in as Parceler-wrapped extras, and the result comes back to
     * fromActivity under request code 112.
     */
    public static void call(Activity fromActivity, BLModule module, SourceInfo sourceInfo) {
        Intent intent = new Intent(fromActivity, BLLoginActivity.class);
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, module));
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        fromActivity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl_login_activity);
        ActionBarUtils.setActionBar(this, true);
        setTitle(getString(R.string.bl_login_title));
        updateActionBar();
        findViewById(R.id.bl_login_button).setOnClickListener(v -> login());
    }

    /**
     * The module must be a BLModule; the cast fails for any other module type.
     */
    private void login() {
        BLModule module = (BLModule) getModule();
        BLLogin request = new BLLogin(module.getBaseUrl(), new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final AppUser user) {
                runOnUiThread(() -> {
                    hideProgressWheel(true);
                    // Saving before finishing lets the caller find the user by provider id as soon
                    // as it sees the result.
                    user.save();
                    setResult(RESULT_LOGGED_IN);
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
        request.setProviderId(Integer.parseInt(module.getProviderIdAsString()));
        // Only the e-mail is trimmed; the password is sent exactly as typed.
        request.setUsername(((EditText) findViewById(R.id.bl_login_email)).getText().toString().trim());
        request.setPassword(((EditText) findViewById(R.id.bl_login_password)).getText().toString());
        request.addHeader("apikey", module.getApiKey());
        // The wheel is shown before firing so that it is up before either callback can hide it.
        showProgressWheel();
        request.fire();
    }
}
