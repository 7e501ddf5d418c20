/*
 * Sends the create-subscription request and hands the caller a parsed IAPSubscription. The base
 * class handles the response first; this class then counts it as a success only when no error was
 * recorded and the answer has an id, and passes every other outcome to handleErrorResponse.
 */
package com.albelix.IAP;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/**
 * SL POST iap/subscription: creates the server's subscription for a paywall plan
 * (body: provider, methodId, productId, userId). The answer is the subscription: {id, productId, methodId, ...}.
 */
public class IAPCreateSubscription extends SLApiClient {

    public IAPSubscription subscription;

    public IAPCreateSubscription(ResultListener<IAPCreateSubscription> listener) {
        super(listener);
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "iap/subscription";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        IAPSubscription created = new IAPSubscription(response);
        // A response with error code 0 but no id still fails: it gets MF_RESPONSE_UNKNOWN_ERROR,
        // so the listener never sees a failure with code 0.
        if (getError().getCode() == 0 && created.getId() != null) {
            subscription = created;
            listener.onSuccessResponse(this, this);
        } else {
            if (getError().getCode() == 0) {
                getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            }
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }
}
