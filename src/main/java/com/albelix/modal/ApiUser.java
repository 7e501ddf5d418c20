/*
 * Finds in Realm the stored AppUser whose provider type matches the given provider and whose
 * accountId is the current club account. It wraps that row so callers can read its member id.
 */
package com.albelix.modal;

import com.albelix.config.Config;

import io.realm.Realm;

/**
 * The member's account with an outside booking provider for the current club account.
 */
public class ApiUser {

    /**
     * Each constant carries the providerType value that is matched against stored AppUser rows.
     */
    public enum ApiUserProvider {
        BL(AppUser.APP_USER_PROVIDER_TYPE_BL);

        final String providerType;

        ApiUserProvider(String providerType) {
            this.providerType = providerType;
        }
    }

    private final AppUser user;

    private ApiUser(AppUser user) {
        this.user = user;
    }

    public static ApiUser getUserByProvider(ApiUserProvider provider) {
        AppUser user = Realm.getDefaultInstance().where(AppUser.class).equalTo("providerType", provider.providerType)
                .equalTo("accountId", Config.getCurrentAccountId()).findFirst();
        // findFirst gives null when no row matches, so a member without a link to that provider
        // gets null instead of an ApiUser.
        return user != null ? new ApiUser(user) : null;
    }

    public String getMemberId() {
        return user.getMemberId();
    }
}
