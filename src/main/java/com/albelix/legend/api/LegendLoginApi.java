/*
 * Signs a member in. On success, the response's access token becomes a new AppUser that is filled
 * from the rest of the response, tied to providerId and the active club's account, saved, and then
 * delivered to the listener. The username and password set by the caller are kept only so they can
 * be stored on that user.
 */
package com.albelix.legend.api;

import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a member in to Legend with e-mail and password; delivers the stored Legend user with its token.
 */
public class LegendLoginApi extends LegendBaseRequest {

    private String username;
    private String password;

    public LegendLoginApi(String url, Listener<AppUser> listener) {
        super(url, listener);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Overrides the base with an empty body, so no Authorization header is sent on sign-in.
     */
    @Override
    public void willSendRequest() {
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        AppUser user = new AppUser();
        try {
            user.setToken(response.getString("accessToken"));
            // optLong gives 0 when expiresIn is missing.
            tokenExpireTime = response.optLong("expiresIn");
        } catch (JSONException e) {
            // Without an access token, sign-in fails through the error path and the error code is
            // left unchanged.
            handleErrorResponse(getError());
            return;
        }
        user.readFromLegendApi(response);
        // The entered username is used only when the response did not supply one.
        if (user.getUserName() == null) user.setUserName(username);
        user.setPassword(password);
        user.setProviderId(providerId);
        Club club = Config.getInstance().getActiveClub();
        if (club != null && club.getAccountId() != null) user.setAccountId(club.getAccountId());
        // Saved before the listener runs, so the user is already stored by the time success is
        // reported.
        user.save();
        listener.onSuccessResponse(this, user);
    }
}
