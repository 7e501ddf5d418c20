/*
 * Holds an ES username and password in public fields that callers set directly, and returns them
 * through AccountCredentials.
 */
package com.albelix.esWeb;

import com.albelix.accounts.AccountCredentials;

public class ESCredentials implements AccountCredentials {
    public String username;
    public String password;

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
