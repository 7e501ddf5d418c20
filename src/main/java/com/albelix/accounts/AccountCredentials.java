/*
 * Supplies the username and password of one account.
 */
package com.albelix.accounts;

public interface AccountCredentials {
    String getUsername();

    String getPassword();
}
