/*
 * Shows either a sign-in form or a signed-in panel for the ES web module. On start, saved
 * ESAccount credentials are checked with a validation request; without them the form is shown. The
 * sign-in button posts the typed username and password to the module's login URL. Both requests
 * report to LoginListener, which shows the signed-in panel and stores the user and credentials
 * only after a real sign-in; any failure brings back the form and an error dialog. The register
 * and reset-password buttons first fetch a URL and then open it with an ACTION_VIEW intent.
 */
package com.albelix.esWeb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albelix.accounts.ESAccount;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.modal.AppUser;
import com.albelix.module.ESWebModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

/**
 * The ES web module: signs the member in to ES (kept with ESAccount), checks saved credentials,
 * and opens the ES pages to register or reset the password.
 */
public class ESLoginActivity extends BaseActivity {

    /**
     * form and signedIn are the two alternative panels, and showForm and showSignedIn each make
     * one visible and hide the other.
     */
    private View form;
    private View signedIn;
    private EditText username;
    private EditText password;
    private TextView signedInText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.es_login_activity);
        ActionBarUtils.setActionBar(this, true);
        setTitle(getModule().getName());
        updateActionBar();
        form = findViewById(R.id.es_login_form);
        signedIn = findViewById(R.id.es_signed_in);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        signedInText = findViewById(R.id.es_signed_in_text);
        Button logout = findViewById(R.id.logout);
        logout.setText(ESAccount.getInstance().logoutButtonTitle());
        // Logs out through ESAccount and then shows the form straight away.
        logout.setOnClickListener(v -> {
            ESAccount.getInstance().logout(this);
            showForm();
        });
        findViewById(R.id.login).setOnClickListener(v -> login());
        findViewById(R.id.register).setOnClickListener(v -> {
            // The register and reset buttons share urlListener, which tells the two requests apart
            // by their class.
            showProgressWheel();
            new ESRegisterUrlRequest(urlListener).fire();
        });
        findViewById(R.id.reset_password).setOnClickListener(v -> {
            showProgressWheel();
            new ESResetPasswordUrlRequest(urlListener).fire();
        });
        // The credentials are read before the check but used only when hasCredentials is true.
        ESCredentials credentials = ESAccount.getInstance().getCredentials();
        if (ESAccount.getInstance().hasCredentials()) {
            username.setText(credentials.getUsername());
            // Only the username is filled in; while validation runs the progress wheel shows, and
            // its outcome picks the panel.
            validate(credentials);
        } else {
            showForm();
        }
    }

    @Override
    public ESWebModule getModule() {
        return (ESWebModule) super.getModule();
    }

    private void login() {
        showProgressWheel();
        ESLoginRequest request = new ESLoginRequest(getModule().getLoginUrl(), new LoginListener());
        // The username is trimmed, while the password is sent as typed.
        request.setUsername(username.getText().toString().trim());
        request.setPassword(password.getText().toString());
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    private void validate(ESCredentials credentials) {
        showProgressWheel();
        // Validation goes to the same login URL as sign-in and shares LoginListener, but nothing
        // is saved when it succeeds.
        ESValidateUserRequest request = new ESValidateUserRequest(getModule().getLoginUrl(), new LoginListener());
        request.setUsername(credentials.getUsername());
        request.setPassword(credentials.getPassword());
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    private void showForm() {
        form.setVisibility(View.VISIBLE);
        signedIn.setVisibility(View.GONE);
    }

    private void showSignedIn(AppUser user) {
        signedInText.setText(getString(R.string.es_signed_in_as, user.getUserName()));
        form.setVisibility(View.GONE);
        signedIn.setVisibility(View.VISIBLE);
    }

    private class LoginListener implements BaseApiClient.Listener<AppUser> {
        @Override
        public void onSuccessResponse(BaseApiClient client, final AppUser user) {
            runOnUiThread(() -> {
                hideProgressWheel(true);
                // Only a real sign-in saves the user and stores the credentials; the password
                // comes from the request, which holds what the member typed.
                if (client instanceof ESLoginRequest) {
                    user.save();
                    ESCredentials credentials = new ESCredentials();
                    credentials.username = user.getUserName();
                    credentials.password = ((ESLoginRequest) client).getPassword();
                    ESAccount.getInstance().setCredentials(credentials);
                }
                showSignedIn(user);
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            runOnUiThread(() -> {
                hideProgressWheel(false);
                // Any failure, including a rejected saved login, brings back the form so the
                // member can sign in again.
                showForm();
                showDialog(error.getTitle(), error.getDescription());
            });
        }
    }

    private final BaseApiClient.Listener<Object> urlListener = new BaseApiClient.Listener<Object>() {
        @Override
        public void onSuccessResponse(BaseApiClient client, Object response) {
            // Any client other than the register request is treated as the reset request, and the
            // URL is read before switching to the UI thread.
            final String url = client instanceof ESRegisterUrlRequest ? ((ESRegisterUrlRequest) client).getRegisterUrl()
                    : ((ESResetPasswordUrlRequest) client).getResetPWUrl();
            runOnUiThread(() -> {
                hideProgressWheel(true);
                // ACTION_VIEW lets Android pick the app that opens the page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            runOnUiThread(() -> {
                hideProgressWheel(false);
                showDialog(error.getTitle(), error.getDescription());
            });
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
