package com.albelix.trainer.model;

import com.albelix.modal.AppUser;

import io.realm.Realm;

/**
 * The staff (trainer) login kept on the device as an AppUser of provider type staff.
 */
public class Trainer {
    public static AppUser getTrainerFromLocalStore() {
        return Realm.getDefaultInstance().where(AppUser.class)
                .equalTo("providerType", AppUser.APP_USER_PROVIDER_TYPE_STAFF).findFirst();
    }

    public static void remove() {
        AppUser trainer = getTrainerFromLocalStore();
        if (trainer != null) {
            AppUser.removeUserByProvider(trainer.getProviderId());
        }
    }
}
