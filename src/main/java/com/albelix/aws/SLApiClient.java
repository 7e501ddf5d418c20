/*
 * Abstract base for HTTP requests to a private API endpoint. A subclass supplies the path through
 * getPath, fills the header, query and body JSON objects, and sets httpMethodName before calling
 * fire. fire builds an OkHttp request, adds user and device headers, and enqueues it. Responses
 * with status below 400 that parse as JSON go to handleSuccessResponse. Network failures, status
 * 400 and above, and unparseable bodies go to didReceiveErrorResponse, which maps the status into
 * a single lazily created MFResponseError shared across calls. The timing fields record how long
 * each call takes.
 */
package com.albelix.aws;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SLApiClient {

    /**
     * Replaced on every response by the "requestid" response header, or by the literal default
     * when that header is absent. On status 400 and above it is replaced again by "requestId" from
     * the JSON body when present.
     */
    public String requestId = "requestid";


    public JSONObject bodyParams = new JSONObject();
    public JSONObject queryStringParameters = new JSONObject();
    public JSONObject headers = new JSONObject();

    protected String httpMethodName = "GET";

    /**
     * Each put replaces any earlier value for the same key. org.json rejects a NaN or infinite
     * number with a JSONException, which is only printed.
     */
    public void addQueryParam(String key, Object value) {
        try {
            queryStringParameters.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addBodyParam(String key, Object value) {
        try {
            bodyParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value removes the key under org.json put semantics, so the header is then not sent at
     * all.
     */
    public void addHeader(String key, String value) {
        try {
            headers.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected ResultListener listener;

    public SLApiClient(final ResultListener listener) {
        this.listener = listener;

    }

    private String urlPath;
    private MFResponseError error;

    /**
     * Runs asynchronously. Callbacks run on an OkHttp dispatcher thread, not the caller's thread,
     * except for the outer catch, which reports synchronously. A new client is built on every
     * call, so its 20-second timeouts and interceptor apply per request.
     */
    public void fire() {
        willSendRequest();
        urlPath = getPath();
        try {

            CognitoCachingCredentialsProvider credential = AWSConfig.getInstance().getCredentialsProvider();
            // The interceptor receives the Cognito credentials provider, the "execute-api" service
            // name and the configured region, and is attached to this call's client.
            final AwsInterceptor awsInterceptor = new AwsInterceptor(
                    credential,
                    "execute-api",
                    Config.getInstance().getAppSyncRegion());

            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(awsInterceptor)
                    .build();

            Request.Builder builder = new Request.Builder();

            String url = Config.getSlPrivateUrl() + "/" + urlPath;

            builder.url(url);

            // A null member id removes any earlier userid headers through addHeader, so they are
            // then omitted.
            AppUser currentUser = Config.getInstance().getCurrentUser();
            if (currentUser != null) {
                String publicId = currentUser.getMemberId();
                addHeader("userid", publicId);
                addHeader("serverlessuserid", publicId);
            }

            // Combines the language with the upper-cased network country, for example "en" and
            // "dk" give "en_DK". If either part is empty, the default locale string is used
            // instead, such as "en_US".
            String locale = Locale.getDefault().getLanguage();
            String countrycode = ((TelephonyManager) App.instance().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            if (countrycode != null && !countrycode.isEmpty() && !locale.isEmpty()) {
                locale = locale + "_" + countrycode.toUpperCase();
                addHeader("locale", locale);
            } else {
                addHeader("locale", Locale.getDefault().toString());
            }

            addHeader("ostype", "ANDROID");
            addHeader("appid", Config.getAppId());
            addHeader("appver", App.instance().getVersion());
            addHeader("clubId", "" + Config.getInstance().getDefaultClubId());
            addHeader("x-mfa-aid", Config.getSLAppInstallationId());

            addHeader("build", App.instance().getVersionCode());
            addHeader("accountId", Config.getCurrentAccountId());

            String language = Config.getInstance().getSelectedLanguage();
            if (language != null) {
                addHeader("language", language);
            }
            // Values are cast to String, so anything placed directly into headers must be a
            // string. Any other type throws outside the inner catch and falls through to the outer
            // catch as an error.
            Iterator<String> headerIter = headers.keys();
            while (headerIter.hasNext()) {
                String key = headerIter.next();
                try {
                    builder.addHeader(key, (String) headers.get(key));
                } catch (JSONException e) {
                }
            }

            // Query parameters are applied only for GET and DELETE. A method name matching none of
            // these branches leaves OkHttp's default GET on the plain URL.
            if (httpMethodName.equals("POST")) {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyParams.toString());
                Log.d("WWWWWWWWW", bodyParams.toString());
                builder.post(body);
            } else if (httpMethodName.equals("GET")) {
                if (queryStringParameters.keys() != null) {

                    String baseUrl = Config.getSlPrivateUrl();

                    if (urlPath != null) {
                        baseUrl += "/" + urlPath;
                    }
                    // The URL is rebuilt from the base and the path and replaces the one set
                    // earlier. Each value goes through toString and is encoded by Uri.Builder, so
                    // path "classes" with page=2 gives ".../classes?page=2".
                    Uri.Builder buildUpon = Uri.parse(baseUrl).buildUpon();

                    Iterator<String> iter = queryStringParameters.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            buildUpon.appendQueryParameter(key, queryStringParameters.get(key).toString());
                        } catch (JSONException e) {
                        }
                    }

                    url = buildUpon.build().toString();

                    builder.url(url);
                }
            }
            if (httpMethodName.equals("DELETE")) {
                RequestBody body = null;
                if (bodyParams != null) {
                    // The body is always sent, even when bodyParams is empty, in which case it is
                    // "{}".
                    body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyParams.toString());
                }
                if (queryStringParameters.keys() != null) {


                    String baseUrl = Config.getSlPrivateUrl();

                    if (urlPath != null) {
                        baseUrl += "/" + urlPath;
                    }
                    Uri.Builder buildUpon = Uri.parse(baseUrl).buildUpon();

                    Iterator<String> iter = queryStringParameters.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            buildUpon.appendQueryParameter(key, queryStringParameters.get(key).toString());
                        } catch (JSONException e) {
                        }
                    }

                    url = buildUpon.build().toString();

                    builder.url(url);
                }
                builder.method("DELETE", body);
            }
            if (httpMethodName.equals("PATCH")) {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyParams.toString());
                builder.method("PATCH", body);
            }


            // Taken just before enqueueing; updateExecutionTime subtracts it in both callbacks.
            requestedTime = System.currentTimeMillis();
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    updateExecutionTime();
                    // Only an unknown host sets the no-network code. Other IO failures keep
                    // whatever code the shared error already holds.
                    if (e instanceof UnknownHostException) {
                        getError().setCode(MFResponseError.MF_REQUEST_NO_NETWORK);
                    }
                    didReceiveErrorResponse(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    updateExecutionTime();
                    requestId = response.header("requestid", "requestid");
                    getError().setHttpStatusCode(response.code());
                    boolean successResponse = true;
                    // try-with-resources closes the body after it is read once into a string.
                    try (ResponseBody responseBody = response.body()) {
                        String responseString = responseBody.string();
                        // Holds the raw body of every response, successful or not.
                        errorString = responseString;
                        if (response.code() >= 400) {
                            successResponse = false;

                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                requestId = jsonObject.getString("requestId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                Log.d("FM_REQUEST_SL_Body", jsonObject.toString());
                                handleSuccessResponse(jsonObject);
                            } catch (JSONException error) {
                                // Payloads that are not a JSON object are wrapped under "data"
                                try {
                                    // Wraps a body that is not a JSON object, for example "[1,2]"
                                    // becomes { 'data' : [1,2]}. org.json accepts the
                                    // single-quoted key. If even this fails, the response goes
                                    // down the error path with its sub-400 status.
                                    responseString = "{ 'data' : " + responseString + "}";
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    handleSuccessResponse(jsonObject);
                                } catch (JSONException error2) {
                                    successResponse = false;
                                    error2.printStackTrace();
                                }

                            }
                        }

                    }

                    if (!successResponse) {
                        didReceiveErrorResponse(response);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            didReceiveErrorResponse(null);
        }

    }

    public abstract String getPath();

    /**
     * A null response, from a network or build failure, skips status mapping and keeps the
     * existing code. Statuses other than 400, 401, 403 and 404 stay as the raw code, so 500 gives
     * code 500.
     */
    public void didReceiveErrorResponse(Response response) {
        if (response != null) {

            int statusCode = response.code();
            getError().setCode(statusCode);
            if (statusCode == 401 || statusCode == 403) {
                // Authorization failures clear the cached credentials before the error is
                // reported.
                AWSConfig.getInstance().clearCredentials();
                getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
            } else if (statusCode == 400) {
                getError().setCode(MFResponseError.API_400);
            } else if (statusCode == 404) {
                getError().setCode(MFResponseError.API_404);
            }

        }
        handleErrorResponse(getError());

    }

    /**
     * The default only fills the shared error when the body's responseDocType is "ERROR_RESPONSE".
     * It calls neither handleErrorResponse nor the listener. A missing responseDocType or
     * errorCode throws JSONException, which is swallowed.
     */
    public void handleSuccessResponse(JSONObject response) {
        try {
            if (response.getString("responseDocType").equals("ERROR_RESPONSE")) {
                String errorCode = response.getString("errorCode");
                if (errorCode.equals("INVALID_LOGIN")) {
                    getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
                } else {
                    getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                }
                getError().setTitle(response.optString("errorTitle"));
                getError().setDescription(response.optString("errorDescription"));
            }
        } catch (JSONException | NullPointerException e) {

        }
    }

    public void handleErrorResponse(MFResponseError error) {
    }

    public void willSendRequest() {
    }

    /**
     * Created on first use and then reused by every later fire, so codes and fields from an
     * earlier call stay until they are overwritten.
     */
    public MFResponseError getError() {
        if (error == null) {
            error = new MFResponseError();
        }

        return error;
    }

    /**
     * The code is ignored; the default unknown-error message is always returned.
     */
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    /**
     * Milliseconds between enqueueing and the first callback, set by updateExecutionTime.
     */
    public long executionTime;

    public long getExecutionTime() {
        return executionTime;
    }

    public long requestedTime;

    public void updateExecutionTime() {
        executionTime = System.currentTimeMillis() - requestedTime;
    }

    /**
     * Caller-owned value that the request itself never reads.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String errorString;

    /**
     * E is the result type a subclass passes on success. The request instance is handed back so
     * that a caller can read its tag or error.
     */
    public interface ResultListener<E> {
        void onSuccessResponse(SLApiClient request, E result);

        void onErrorResponse(SLApiClient request, MFResponseError error);
    }
}
