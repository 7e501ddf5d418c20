/*
 * Base for GS API requests; it chooses credentials before sending. fire looks up the user for
 * providerId and reuses a stored JWT if it still has more than JWTOffset seconds left. When the
 * club accepts JWTs and none is usable, it fetches one with GSGetToken and fires again on success.
 * Without a JWT, requests that need credentials send user and password headers instead.
 * willSendRequest adds the API key and locale. handleSuccessResponse copies an ERROR_RESPONSE body
 * into the shared error, which subclasses check after calling it. The remaining helpers build
 * KinesisEventLog records from the request's fields.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.MFResponseFactory;
import com.albelix.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GSBaseRequest extends BaseApiClient {
    /**
     * Keys every AppUser lookup. While it is null, fire skips all token handling.
     */
    public String providerId = null;
    public String apiVer;

    /**
     * Holds one of the three AUTHENTICATION_* values, set by subclass constructors. It decides
     * whether a missing user aborts the request and whether password headers are added.
     */
    protected int isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    protected Module module;
    public static final int AUTHENTICATION_NOT_REQUIRED = 0;
    public static final int AUTHENTICATION_REQUIRED = 1;
    public static final int AUTHENTICATION_REQUIRED_IF_AVAILABLE = 2;
    /**
     * Safety margin in seconds. For example, a token expiring at 1000 is reused at 930, since 1000
     * - 60 > 930, but not at 950.
     */
    public static int JWTOffset = 60;
    public String kGSAuthTypePrivateToken = "GSPrivateToken";
    public String kGSAuthTypePassword = "GSUserPassword";
    public String kGSAuthTypeNone = "GSAnonymous";
    public String authType = kGSAuthTypeNone;
    public Long tokenExpireTime;
    /**
     * Counts token fetches for this request. The counts go 0 to 1 to 2, then fetchPublicToken
     * reports an error, so at most two fetches happen.
     */
    public int tokenRetryCount = 0;


    public GSBaseRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void fire() {
        String token = null;

        //1. If There are no JWT capabilities for this club then ignore JWT token; e.g use regular username/password.
        //
        //2. If this request is to get the token then proceed with requesting the token
        if (!(this instanceof GSGetToken) && this.providerId != null) {
            AppUser user = AppUser.getUserByProviderId(this.providerId);
            // If it has a JWT that is not about to expire, use it
            if (user != null) {
                if (user.getAccessToken() != null) {

                    try {
                        // The decoded token is read as JSON and its "exp" is compared in seconds
                        // with the current time. Any decode or parse failure leaves token null, so
                        // the request falls through to fetching a new token.
                        String decodedToken = Utils.decoded(user.getAccessToken());
                        Long exp = new JSONObject(decodedToken).getLong("exp");
                        Date now = new Date();
                        Long utcInSeconds = now.getTime() / 1000;

                        if ((exp - JWTOffset) > utcInSeconds) {
                            token = user.getAccessToken();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // No usable token: fetch one, then fire again
                if (GSApiCapabilities.getInstance().isAcceptsJWTToken() && token == null) {
                    // Returning stops this attempt. The token request's success listener calls
                    // fire again, which repeats the whole lookup.
                    fetchPublicToken();
                    return;
                }

            }
        }

        // Credentials are required but there is no user
        if (isRequiredCredentials == AUTHENTICATION_REQUIRED && (AppUser.getUserByProviderId(this.providerId) == null)) {
            // The request is not sent, and the error goes through handleErrorResponse like any
            // other failure.
            getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
            handleErrorResponse(getError());
            return;
        }

        // A JWT takes precedence. Password headers are added only without a token and when
        // credentials are required or optional. authType is set to password even when no user is
        // found and no headers are added.
        if (GSApiCapabilities.getInstance().isAcceptsJWTToken() && token != null) {
            addHeader("Authorisation", "Bearer " + token);
            authType = kGSAuthTypePrivateToken;
        } else if (isRequiredCredentials != AUTHENTICATION_NOT_REQUIRED) {
            AppUser user = AppUser.getUserByProviderId(this.providerId);
            if (user != null) {
                addHeader("user", user.getUserName());
                addHeader("pw", user.getPassword());
            }

            authType = kGSAuthTypePassword;
        }


        super.fire();
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

        // Every GS request carries the configured API key and the default locale string, such as
        // "en_GB".
        addHeader("AuthenticationKey", Config.getInstance().getGSApiKey());
        Locale locale = Locale.getDefault();
        addParam("locale", locale.toString());

    }

    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {
        // Transport failures are routed into the same handleErrorResponse path as API errors.
        super.didReceiveErrorResponse(e, response);
        handleErrorResponse(getError());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        try {
            apiVer = response.getString("apiVer");
            String responseDocType = response.getString("responseDocType");
            if (responseDocType.equals("ERROR_RESPONSE")) {
                String errorCode = response.getString("errorCode");
                getError().setServerSideErrorCode(errorCode);

                if (errorCode.equals("INVALID_LOGIN")) {
                    getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
                    // An INVALID_LOGIN also logs out this provider and removes its stored user, so
                    // a later request requiring authentication fails locally.
                    LogoutManager.logout(providerId, null);
                    AppUser.removeUserByProvider(providerId);
                } else {
                    getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                }
                // The status is recorded as 200 because the transport itself succeeded.
                getError().setHttpStatusCode(200);
                getError().setResponseBody(response.toString());
                getError().setTitle(response.optString("errorTitle"));
                getError().setDescription(response.optString("errorDescription"));
            }

        } catch (JSONException | NullPointerException e) {


        }

    }

    /** The error with the request's own title and text where it has none. */
    protected MFResponseError withOwnText(MFResponseError error) {
        // Server-supplied text is kept. Only a blank title or description is filled from the
        // subclass's code-based lookup.
        if (!error.hasErrorTitle()) {
            error.setTitle(getErrorTitleFor(error.getCode()));
        }
        if (!error.hasErrorDescription()) {
            error.setDescription(getErrorMessageFor(error.getCode()));
        }
        return error;
    }

    public void fetchPublicToken() {

        // Third and later attempts stop here and report TOKEN_RETRY_COUNT_EXCEEDED through
        // handleErrorResponse.
        if (tokenRetryCount > 1) {

            getError().setCode(MFResponseError.TOKEN_RETRY_COUNT_EXCEEDED);
            getError().setTitle(App.instance().getResources().getString(R.string.default_error_title_unknown));
            getError().setDescription(App.instance().getResources().getString(R.string.default_error_description_unknown));
            getError().setErrorDescriptionClient("Token Retry Count Exceeded");

            handleErrorResponse(getError());
            return;
        }

        // The counter is incremented before the fetch, so the pending attempt counts toward the
        // limit.
        tokenRetryCount = tokenRetryCount + 1;

        GSGetToken getToken = new GSGetToken(new BaseApiClient.Listener<GSGetToken>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, GSGetToken response) {
                // Retry the original request
                fire();

                // The client here is the token request, so the log records its URL, timing and
                // fields rather than this request's.
                KinesisEventLog kinesisEventLog = getEventLoggerForRequest((GSBaseRequest) client);
                kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOKEN_SUCCESS.getValue());
                kinesisEventLog.addHeaderParam("sourceId", null);
                kinesisEventLog.addApiParam("success", true);
                kinesisEventLog.addApiParam("httpStatus", 200);
                kinesisEventLog.save();
                kinesisEventLog.submit();


            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                // Pass the error on to the caller
                listener.onErrorResponse(client, error);

                KinesisEventLog kinesisEventLog = getEventLoggerForRequest((GSBaseRequest) client);
                kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOKEN_FAILURE.getValue());
                kinesisEventLog.addHeaderParam("sourceId", null);
                kinesisEventLog.setApiError(error);
                kinesisEventLog.save();
                kinesisEventLog.submit();
            }
        });
        // The token is fetched for the same provider, so the retried fire finds it under the same
        // user.
        getToken.providerId = providerId;
        getToken.fire();
    }

    /**
     * Extends the base log with URL, duration, auth type and apiVer. Token expiry in Unix seconds
     * is multiplied by 1000 and written as ISO-8601. postParams are logged as the body for POST
     * and as query params otherwise.
     */
    public KinesisEventLog getEventLoggerForRequest(GSBaseRequest request) {
        KinesisEventLog kinesisEventLog = getEventLogger();
        if (request != null) {
            kinesisEventLog.addApiParam("url", request.getUrl());
            kinesisEventLog.addApiParam("duration", request.getExecutionTime());
            kinesisEventLog.addHeaderParam("authType", request.authType);
            if (request.tokenExpireTime != null) {

                Date tokenExpire = new Date(request.tokenExpireTime * 1000);
                kinesisEventLog.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(tokenExpire));
            }

            if (request.getRequestMethod() == HTTPMethod.POST) {
                kinesisEventLog.addApiParam("body", request.postParams);
                kinesisEventLog.addApiParam("params", null);
            } else {
                kinesisEventLog.addApiParam("body", null);
                kinesisEventLog.addApiParam("params", request.postParams);

            }

            kinesisEventLog.addApiParam("apiVer", request.apiVer);


        }

        return kinesisEventLog;
    }

    /**
     * Starts each record with the NATURAL source type. The user's member id is logged as both
     * externalIdentityId and memberId, and the provider is added only when a module is set.
     */
    public KinesisEventLog getEventLogger() {
        KinesisEventLog kinesisEventLog = new KinesisEventLog();
        kinesisEventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        AppUser user = AppUser.getUserByProviderId(providerId);
        if (user != null) {
            kinesisEventLog.addHeaderParam("externalIdentityId", user.getMemberId());
            kinesisEventLog.addHeaderParam("memberId", user.getMemberId());
        }

        if (module != null) {
            kinesisEventLog.setModule(module);
            kinesisEventLog.addHeaderParam("externalIdentityProvider", this.providerId);
        }

        return kinesisEventLog;
    }

    /**
     * Routes both outcomes to triggerServerLog, passing null for success.
     */
    public MFResponseFactory.GSResponseServerLog serverLogCallback = new MFResponseFactory.GSResponseServerLog() {
        @Override
        public void logSuccessResponse() {
            triggerServerLog(null);
        }

        @Override
        public void logErrorResponse(MFResponseFactory.GSResponseError gsResponseError) {

            triggerServerLog(gsResponseError);
        }
    };


    private void triggerServerLog(MFResponseFactory.GSResponseError GSResponseError) {

    }
}
