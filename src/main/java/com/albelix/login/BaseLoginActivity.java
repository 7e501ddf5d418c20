/*
 * Builds a sign-in form in code: a user-name field, a masked password field and a sign-in button,
 * stacked vertically under the module's name as title. Tapping the button copies the entered
 * values into the protected fields, shows the progress wheel and calls postSubmit(), which does
 * nothing here. A subclass overrides postSubmit() to send the credentials and, on success, calls
 * finishActivity() to hide the wheel, notify any pending licence check and close with RESULT_OK.
 */
package com.albelix.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albelix.config.Config;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.LicenceCheckManager;

/**
 * A sign-in screen with user name and password; subclasses send them in postSubmit() and call finishActivity() when done.
 */
public class BaseLoginActivity extends BaseActivity {

    /**
     * These two fields are null until the button is first tapped and are refreshed on every tap.
     */
    protected String usernameText;
    protected String passwordText;
    private LoginModal loginModal;
    private EditText userNameView;
    private EditText passwordView;

    public void setLoginModal(LoginModal loginModal) {
        this.loginModal = loginModal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        setTitle(getModule().getName());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding values are raw pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 48);
        userNameView = new EditText(this);
        passwordView = new EditText(this);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setHint(R.string.legend_password_hint);
        Button submit = new Button(this);
        submit.setId(R.id.login);
        submit.setText(R.string.legend_sign_in);
        submit.setOnClickListener(v -> {
            // The user name is trimmed of surrounding whitespace, while the password is kept
            // exactly as typed.
            usernameText = userNameView.getText().toString().trim();
            passwordText = passwordView.getText().toString();
            // The wheel is shown before postSubmit(), so the subclass's handling must hide it
            // again, as finishActivity() does.
            showProgressWheel();
            postSubmit();
        });
        layout.addView(userNameView);
        layout.addView(passwordView);
        layout.addView(submit);
        setContentView(layout);
    }

    public EditText getUserNameView() {
        return userNameView;
    }

    public String getMemberId() {
        // This returns null here; only an overriding subclass supplies a member id.
        return null;
    }

    public String getUserName() {
        return usernameText;
    }

    public void postSubmit() {
    }

    /** The sign-in is complete: answers a pending licence check and returns to the caller. */
    public void finishActivity() {
        hideProgressWheel(true);
        // The shared loggedInSuccessfully subject is notified only when this screen was opened
        // with the licence-check extra set to true.
        if (getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false)) {
            Config.getInstance().loggedInSuccessfully.onNext(true);
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
