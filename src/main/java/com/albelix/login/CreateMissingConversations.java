/*
 * Sends a POST to a path built from the user id, with the account id added as a body parameter
 * once the base class has prepared the request. A successful HTTP answer is still checked for an
 * error code that the base handler may have recorded, and the listener, when there is one, gets
 * either this request or the error.
 */
package com.albelix.login;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/**
 * Asks the SL API to create the personal-communication conversations the member should have in the
 * account but does not have yet (POST user/{userId}/conversations, body {accountId}).
 */
public class CreateMissingConversations extends SLApiClient {

    private final String accountId;
    private final String userId;

    public CreateMissingConversations(String accountId, String userId, ResultListener listener) {
        super(listener);
        httpMethodName = "POST";
        this.accountId = accountId;
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return "user/" + userId + "/conversations";
    }

    @Override
    public void willSendRequest() {
        // The base class's preparation runs first, and accountId is added to the body afterwards.
        super.willSendRequest();
        addBodyParam("accountId", accountId);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // The base handler can leave a non-zero code on the shared error object, and such a
        // response is sent down the error path instead of reporting success.
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
        } else if (listener != null) {
            // The listener receives this request object itself as the result; with no listener,
            // the outcome is dropped.
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        super.handleErrorResponse(error);
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }
}
