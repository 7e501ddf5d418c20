package com.albelix.utils;

import com.albelix.accounts.SLLogoutUserApi;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.modal.AppUser;

/**
 * Signs the member out: of one identity provider (its stored identity goes), or of the app's own
 * account ("mf-..." or null: SL logout; null also drops every stored identity of the account).
 */
public class LogoutManager {

    public interface Listener {
        void onLogoutCompletionHandler(Boolean success, MFResponseError responseError);
    }

    public static void logout(final String providerId, final Listener listener) {
        if (providerId != null && !providerId.startsWith("mf-")) {
            AppUser.removeUserByProvider(providerId);
            if (listener != null) listener.onLogoutCompletionHandler(true, null);
            return;
        }
        new SLLogoutUserApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                if (providerId == null && AppUser.getAllExternalUsers() != null) {
                    for (AppUser user : AppUser.getAllExternalUsers()) {
                        AppUser.removeUserByProvider(user.getProviderId());
                    }
                }
                if (listener != null) listener.onLogoutCompletionHandler(true, null);
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                if (listener != null) listener.onLogoutCompletionHandler(false, error);
            }
        }).fire();
    }
}
