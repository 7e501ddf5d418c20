/*
 * Parses a profile JSON into an optional master identity and a list of accounts, each held as a
 * UserProfileAccount.
 */
package com.albelix.accounts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class UserProfile {
    UserProfileAccount masterIdentity;
    ArrayList<UserProfileAccount> accounts = new ArrayList<>();

    public UserProfile(JSONObject json) throws JSONException {
        JSONObject master = json.optJSONObject("masterIdentity");
        if (master != null) {
            masterIdentity = new UserProfileAccount(master);
        }
        // Unlike masterIdentity, "accounts" is required: a missing key, or an element that isn't
        // an object, throws JSONException out of the constructor.
        JSONArray list = json.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            accounts.add(new UserProfileAccount(list.getJSONObject(i)));
        }
    }

    public UserProfileAccount getMasterIdentity() {
        return masterIdentity;
    }

    public ArrayList<UserProfileAccount> getAccounts() {
        return accounts;
    }
}
