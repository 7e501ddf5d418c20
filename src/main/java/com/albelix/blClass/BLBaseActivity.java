/*
 * Looks up the BL user saved for the current module and renews its session by signing in again
 * with the stored username and password. refreshToken builds the request from the module's base
 * URL and API key. It reports back on the UI thread through didUpdatedToken or
 * didFailedToUpdatedToken, which subclasses override.
 */
package com.albelix.blClass;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.api.BLRefreshAndProfileRequest;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.utils.BaseActivity;

/**
 * Base of the BL screens: the module's BL user and renewing its token by signing in again.
 */
public class BLBaseActivity extends BaseActivity {

    /**
     * Looks the user up by the module's provider id and gives null when no user is saved for that
     * provider.
     */
    protected AppUser getBLUser() {
        return AppUser.getUserByProviderId(getModule().getProviderIdAsString());
    }

    public boolean hasBlUser() {
        return getBLUser() != null;
    }

    /**
     * Needs a saved BL user, because with none, reading its provider id fails; the stored provider
     * id must also parse as an integer.
     */
    public void refreshToken() {
        AppUser user = getBLUser();
        BLRefreshAndProfileRequest request = new BLRefreshAndProfileRequest(((BLModule) getModule()).getBaseUrl(),
                new BaseApiClient.Listener<BLRefreshAndProfileRequest>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient client, BLRefreshAndProfileRequest response) {
                        runOnUiThread(() -> didUpdatedToken());
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                        runOnUiThread(() -> didFailedToUpdatedToken(error));
                    }
                });
        request.setProviderId(Integer.parseInt(user.getProviderId()));
        request.setUsername(user.getUserName());
        request.setPassword(user.getPassword());
        request.addHeader("apikey", ((BLModule) getModule()).getApiKey());
        request.fire();
    }

    public void didUpdatedToken() {
    }

    /**
     * On failure the default only hides the progress wheel, passing false as the login screens do
     * on errors.
     */
    public void didFailedToUpdatedToken(MFResponseError error) {
        hideProgressWheel(false);
    }
}
