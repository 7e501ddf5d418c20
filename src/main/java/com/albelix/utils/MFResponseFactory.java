/*
 * Base for parsers that read a JSON response. Subclasses read the document, classify it with one
 * of the MF_RESPONSE_TYPE codes, build its model, and supply the title and message for an error
 * code. Each factory holds one GSResponseError, created with the factory and returned by getError.
 */
package com.albelix.utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a response document into a model: its type (ok, error, invalid login, ...), the model
 * and, on error, the title and message for the error code.
 */
public abstract class MFResponseFactory {

    /**
     * 0 means success; the error kinds are numbered from 100 upwards.
     */
    public static final int MF_RESPONSE_TYPE_OK = 0;
    public static final int MF_RESPONSE_TYPE_JSON_ERROR_JSON = 100;
    public static final int MF_RESPONSE_TYPE_INVALID_LOGIN = 101;
    public static final int MF_RESPONSE_TYPE_NETWORK_ERROR = 102;
    public static final int MF_RESPONSE_TYPE_ERROR = 103;

    /**
     * Has no methods; it only gives a type to the listener kept for subclasses.
     */
    public interface Listener {
    }

    /**
     * Callbacks for reporting a response's success or error to the server log.
     */
    public interface GSResponseServerLog {
        void logSuccessResponse();

        void logErrorResponse(GSResponseError gsResponseError);
    }

    public static class GSResponseError {
        private String errorSummary;

        public void setErrorSummary(String errorSummary) {
            this.errorSummary = errorSummary;
        }
    }

    protected Listener listener;
    private final GSResponseError error = new GSResponseError();

    public MFResponseFactory(Listener listener) {
        this.listener = listener;
    }

    public GSResponseError getError() {
        return error;
    }

    public abstract void readIO(JSONObject root) throws IOException, JSONException;

    public abstract int getResponseType(JSONObject root);

    public abstract Object getModal(JSONObject root);

    public abstract String getErrorMessageFor(int errorCode);

    public abstract String getErrorTitleFor(int errorCode);
}
