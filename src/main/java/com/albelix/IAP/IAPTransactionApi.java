/*
 * Reports a subscription's store purchase to the server, posting to a path built from the
 * subscription id given at construction. A response that the base class marks with a nonzero error
 * code is routed to handleErrorResponse. That method fills in a localized title and description
 * before telling the listener.
 */
package com.albelix.IAP;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

/**
 * SL POST iap/subscription/{subscriptionId}/transaction: reports the store purchase of a subscription
 * (body: provider, subscriptionId, transactionStatus, providerDetails, userId).
 */
public class IAPTransactionApi extends SLApiClient {

    String subscriptionId;

    public IAPTransactionApi(ResultListener<IAPTransactionApi> listener, String subscriptionId) {
        super(listener);
        this.httpMethodName = "POST";
        this.subscriptionId = subscriptionId;
    }

    @Override
    public String getPath() {
        // For subscriptionId "abc" the path is "iap/subscription/abc/transaction".
        return "iap/subscription/" + subscriptionId + "/transaction";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        if (getError().getCode() == 0) {
            listener.onSuccessResponse(this, this);
        } else {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Only missing parts are filled, and the texts are the same for every error code
            // because both lookups ignore the code. With no listener the error is dropped.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.inapp_failed_to_update_transaction_description);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.inapp_failed_to_update_transaction_tittle);
    }
}
