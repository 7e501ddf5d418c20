/*
 * Implements Accounts as an account with no stored credentials: hasCredentials reports false,
 * getCredentials returns null, setCredentials and logout do nothing, and only the logout button
 * title is read from a string resource.
 */
package com.albelix.accounts;

import android.content.Context;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

public class InterFitAccount implements Accounts{
    @Override
    public void setCredentials(AccountCredentials creds) {

    }

    @Override
    public String logoutButtonTitle() {
        return App.instance().getString(R.string.inter_fit_log_out_button_title);
    }

    @Override
    public boolean hasCredentials() {
        return false;
    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public AccountCredentials getCredentials() {
        return null;
    }
}
