/*
 * Declares checking, reading and setting account credentials, logging out with a Context, and the
 * logout button's title.
 */
package com.albelix.accounts;

import android.content.Context;

public interface Accounts {
    boolean hasCredentials();

    AccountCredentials getCredentials();

    void setCredentials(AccountCredentials credentials);

    void logout(Context context);

    String logoutButtonTitle();
}
