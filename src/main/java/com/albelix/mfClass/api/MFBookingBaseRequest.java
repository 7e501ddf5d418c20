package com.albelix.mfClass.api;

import com.albelix.aws.SLApiClient;

/**
 * Base of the MF reservation requests (book, cancel).
 */
public abstract class MFBookingBaseRequest extends MFBookingRequest {

    public MFBookingBaseRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }
}
