/*
 * Shared base for the booking server's requests. Before each send it adds a Bearer header with the
 * token of the stored user that matches providerId. On failure it fills the error's title and
 * description from the server's JSON body where it can, falls back to fixed localised texts, and
 * then tells the listener. Subclasses call handleErrorResponse for their own parse failures, so
 * every error ends up on the same path.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;

/**
 * Base of the Legend API requests: sends the signed-in member's Legend token and reads the server's error texts.
 */
public abstract class LegendBaseRequest extends BaseApiClient {

    /**
     * Selects the stored user whose token is sent; when it is null, no Authorization header is
     * added.
     */
    public String providerId;
    public String accessType;
    /**
     * Set by LegendLoginApi from expiresIn; it is 0 when that field is absent.
     */
    public Long tokenExpireTime;

    public LegendBaseRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        AppUser user = providerId != null ? AppUser.getUserByProviderId(providerId) : null;
        if (user != null && user.getToken() != null) {
            addHeader("Authorization", "Bearer " + user.getToken());
        }
    }

    @Override
    public void didReceiveErrorResponse(IOException err, Response response) {
        super.didReceiveErrorResponse(err, response);
        // The body is parsed only to pick up title and message. If it is not JSON or lacks a key,
        // the exception is ignored and the defaults below fill in. Because title is set first, a
        // body with a title but no message still keeps the server's title.
        try {
            JSONObject body = new JSONObject(getError().getResponseBody());
            getError().setTitle(body.getString("title"));
            getError().setDescription(body.getString("message"));
        } catch (Exception ignored) {
        }
        handleErrorResponse(getError());
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Only the parts the server left empty are filled, so server texts take priority over the
        // generic ones.
        if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
        if (!error.hasErrorDescription()) error.setDescription(getErrorMessageFor(error.getCode()));
        if (listener != null) listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Every error code gets the same generic message.
        return App.instance().getString(R.string.legend_class_list_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_title);
    }
}
