package com.albelix.login;

import com.albelix.module.LoginSettings;

/**
 * What a sign-in screen shows: the module's login settings.
 */
public class LoginModal {

    private LoginSettings loginSettings;

    public void setLoginSettings(LoginSettings loginSettings) {
        this.loginSettings = loginSettings;
    }
}
