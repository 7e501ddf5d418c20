package com.albelix.mfClass.api;

import com.albelix.aws.SLApiClient;
import com.albelix.mfClass.model.MFPaymentTemplate;

import java.util.Locale;

/**
 * Base of the MF (SL API) booking requests. A request that names its method (a server-described
 * button: "post", "DELETE", ...) goes out with that HTTP method.
 */
public abstract class MFBookingRequest extends SLApiClient {

    public String method;
    public String title;
    public String message;
    public MFPaymentTemplate paymentTemplate;

    public MFBookingRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        if (method != null) httpMethodName = method.toUpperCase(Locale.ROOT);
    }
}
