/*
 * Base for HTTP API requests sent with OkHttp. Subclasses set the URL, method and parameters, may
 * override willSendRequest to add parameters or headers, and implement the success and error
 * handlers. fire builds one request and enqueues it. The parameters collected in one JSONObject
 * become a JSON body, a form body or a query string, depending on the method and content type.
 * Responses below 400 are parsed as JSON, with non-object bodies wrapped under "data", and passed
 * to handleSuccessResponse. Transport failures and status codes of 400 or above record a code on a
 * lazily created MFResponseError that is shared for the life of the instance.
 */
package com.albelix.api;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiClient {

    protected String url;
    /**
     * Header name to value; a repeated name replaces the earlier value, and fire adds User-Agent
     * on every call.
     */
    Map<String,String> headers = new HashMap<>();
    /**
     * The single store for parameters under every method; fire may replace it with a wrapper
     * object when rootKey is set.
     */
    public JSONObject postParams = new JSONObject();
    public boolean debug = true;
    private Object requestTag;
    public static final int POST_MAX_REQUEST_RETRIES = 0;
    public boolean isArrayRequest = false;
    /**
     * When true, fire adds a no-cache Cache-Control directive to the request.
     */
    private boolean forceRefresh = false;
    protected Listener listener;
    /**
     * requestedTime is stamped in fire; executionTime is the milliseconds from then until the
     * response or failure callback.
     */
    public long requestedTime,executionTime;
    /**
     * Created on first use by getError; subclasses and the response callbacks all write to this
     * one instance.
     */
    private MFResponseError error;
    private int requestMethod = HTTPMethod.GET;
    /**
     * When set, the JSON body of POST and PATCH is wrapped, e.g. rootKey "user" and parameters
     * {"a":1} send {"user":{"a":1}}.
     */
    public String rootKey = null;
    /**
     * Consulted only for POST; PATCH always sends JSON.
     */
    public MFRpcRequestContentType requestContentType = MFRpcRequestContentType.json;
    public JSONObject errorBody;

    public BaseApiClient(String url,Listener listener){
        this.url = url;
        this.listener = listener;
    }
    public void willSendRequest(){

    }
    public abstract void handleSuccessResponse(JSONObject response);
    public abstract void handleErrorResponse(MFResponseError error);
    /**
     * Each addParam overload puts into postParams, so a repeated key overwrites the old value. A
     * JSONException, such as one for a null key or a non-finite number, is printed and the value
     * is dropped. For this Object overload, a null value removes the key.
     */
    public void addParam(String key,Object value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,String value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,boolean value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,JSONObject value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,JSONArray value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void removeParam(String key){

    }
    public void addParam(String key,int value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,float value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,Long value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,long value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addParam(String key,double value){
        try {
            postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A key already present is replaced, so a subclass can override User-Agent from
     * willSendRequest.
     */
    public void addHeader(String key,String value){
        try {
            headers.put(key,value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds and enqueues one asynchronous call. The steps are: stamp the time, set User-Agent,
     * run willSendRequest, copy the headers, encode parameters by method, set the URL, then
     * enqueue.
     */
    public void fire(){
        this.requestedTime = System.currentTimeMillis();

        // A new client is built per call with 20-second connect and read timeouts; a timeout
        // reaches onFailure as SocketTimeoutException.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20,TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Request.Builder requestBuilder = new Request.Builder();


        // Format: the app user agent string, "/", the version code, " Android ", the OS release, a
        // space, then the device model.
        String UserAgentStr = App.instance().getString(R.string.app_user_agent)+"/" + App.instance().getVersionCode() +" Android " + Build.VERSION.RELEASE+" "+Build.MODEL;
        this.addHeader("User-Agent",UserAgentStr);
        // Runs after User-Agent is set but before the headers are copied, so headers and
        // parameters added here are included in the request.
        willSendRequest();

        okhttp3.Headers.Builder headersObj = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // addUnsafeNonAscii accepts non-ASCII header values that the plain add method would
            // reject.
            headersObj.addUnsafeNonAscii(entry.getKey(),entry.getValue());
        }
        requestBuilder.headers(headersObj.build());

        if(forceRefresh == true){
            requestBuilder.cacheControl(new CacheControl.Builder()
                                                .noCache()
                                                .build());
        }


            if(requestMethod == HTTPMethod.POST){
                if (requestContentType == MFRpcRequestContentType.xWwwFormUrlencoded) {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    if(postParams.keys() != null) {
                        for (Iterator<String> iter = postParams.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            try {
                                // Values are sent as their toString text, so a nested object or
                                // array goes out as its JSON text, form-encoded.
                                String value = postParams.get(key).toString();
                                formBodyBuilder.add(key,value);
                            } catch (JSONException e) {
                                // Something went wrong!
                            }
                        }
                    }
                    RequestBody formBody = formBodyBuilder.build();
                    requestBuilder.post(formBody);
                }
                else {
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    if (rootKey != null) {
                        JSONObject rootObj = new JSONObject();
                        try {
                            rootObj.put(rootKey,postParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // postParams itself is replaced, so calling fire again on the same
                        // instance wraps the already-wrapped object a second time.
                        postParams = rootObj;
                    }
                    RequestBody body = RequestBody.create(JSON, postParams.toString());
                    requestBuilder.post(body);
                }
            }else if(requestMethod == HTTPMethod.GET){
                if(postParams.keys()!=null){
                    // The parameters are appended as encoded query parameters, keeping any query
                    // already in the URL. The url field is then overwritten, so a repeated fire
                    // appends them again.
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    for (Iterator<String> iter = postParams.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        try {
                            String value = postParams.get(key).toString();
                            builder.appendQueryParameter(key,value);
                        } catch (JSONException e) {
                            // Something went wrong!
                        }
                    }
                    Uri uri = builder.build();
                    url = uri.toString();
                }
            }
            if(requestMethod == HTTPMethod.DELETE){
                // DELETE is sent with no body, so postParams is not sent.
                requestBuilder.method("DELETE",null);
            }
            if(requestMethod == HTTPMethod.PATCH){
                // PATCH always uses a JSON body, wrapped under rootKey the same way as POST.
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                if (rootKey != null) {
                    JSONObject rootObj = new JSONObject();
                    try {
                        rootObj.put(rootKey,postParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postParams = rootObj;
                }
                RequestBody body = RequestBody.create(JSON, postParams.toString());
                requestBuilder.method("PATCH",body);
            }



        // Set last, because the GET branch may have rewritten url with the query string.
        requestBuilder.url(this.url);

        Request request = requestBuilder.build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so the handlers
        // and listeners below run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                updateExecutionTime();
                boolean isNetworkError = e instanceof UnknownHostException ;
                didReceiveErrorResponse(e,null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                updateExecutionTime();
                boolean isErrorInDataResponse = false;
                // The HTTP status is stored on the shared error before the body is read, including
                // for successful responses.
                getError().setHttpStatusCode(response.code());
                // try-with-resources closes the response body once it has been read into a string.
                try (ResponseBody responseBody = response.body()) {
                    String body = responseBody.string();
                    int state = response.code();
                    Log.d("HTTP STATUS", Integer.toString(state));
                    // For 400 and above, the raw body is kept on the error and
                    // handleSuccessResponse is not called.
                    if(response.code() >= 400){
                        isErrorInDataResponse = true;
                        getError().setResponseBody(body);
                    }else {
                        JSONObject jObject  = null;
                        try{
                            jObject = new JSONObject(body);
                            handleSuccessResponse(jObject);
                        }
                        catch (JSONException e){
                            // Not a JSON object, so wrap the body under a "data" root key
                            try {
                                // As MyFit has All API response root key as "data" lets mask the response as JSON object with root as data
                                jObject = new JSONObject();
                                if (body != null && body.length() > 0) {
                                    // A non-object body is wrapped, e.g. "[1,2]" becomes
                                    // {"data":[1,2]}. An empty body skips this and passes an empty
                                    // object to handleSuccessResponse.
                                    String tempData = "{ 'data' : " + body+"}";
                                    jObject = new JSONObject(tempData);
                                }
                                handleSuccessResponse(jObject);

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                // Not JSON at all: report it as a failed request
                                isErrorInDataResponse = true;
                            }


                        }
                    }
                }
                if (isErrorInDataResponse) {
                    // Reached for status codes of 400 or above, or for a body that still fails to
                    // parse after wrapping; in the latter case the status is below 400, so no code
                    // is set.
                    didReceiveErrorResponse(null, response);
                }

            }
        });
    }
    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * E is the payload type each request hands to onSuccessResponse, e.g. an AppUser, a model
     * object, or the request itself.
     */
    public interface Listener<E> {
        public void onSuccessResponse(BaseApiClient request, E response);
        public void onErrorResponse(BaseApiClient request, MFResponseError error);
    }
    /**
     * Integer codes stored in requestMethod; fire compares against GET, POST, DELETE and PATCH.
     */
    public interface HTTPMethod {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int PATCH = 4;
    }

    /**
     * Only xWwwFormUrlencoded changes the POST encoding; json and none both produce a JSON body.
     */
    public enum MFRpcRequestContentType {
        json,
        xWwwFormUrlencoded,
        none
    }

    /**
     * URL-encodes a string as UTF-8.
     */
    static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this path is not expected to
            // run.
            throw new UnsupportedOperationException(e);
        }
    }
    /**
     * Joins encoded key=value pairs with "&", e.g. {"a b":1} gives "a+b=1"; a key whose value
     * cannot be read is skipped.
     */
    public static String urlEncodeUTF8(JSONObject parameters) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> iter = parameters.keys(); iter.hasNext(); ) {
            if (sb.length()>0) {
                sb.append("&");
            }
            String key = iter.next();
            try {
                Object value = parameters.get(key);
                sb.append(String.format("%s=%s",
                        urlEncodeUTF8(key.toString()),
                        urlEncodeUTF8(value.toString())
                ));
            } catch (JSONException e) {
                // Something went wrong!
            }
        }
        return sb.toString();
    }
    /**
     * Same joining for a Map; a null key or value throws NullPointerException from toString.
     */
    public static String urlEncodeUTF8(Map<?,?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?,?> entry : map.entrySet()) {
            if (sb.length()>0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())
            ));
        }
        return sb.toString();
    }

    public void updateExecutionTime() {
        // Elapsed milliseconds since fire stamped requestedTime.
        this.executionTime = System.currentTimeMillis() - this.requestedTime;
    }

    /**
     * Only sets a code on the shared error. A timeout gives MF_REQUEST_TIME_OUT. An
     * UnknownHostException whose message names an SSL exception gives SSL_HANDSHAKE_EXCEPTION, and
     * any other gives MF_REQUEST_NO_NETWORK. A 404 status gives API_404, and 401 or 403 gives
     * AUTHENTICATION_ERROR. Other exceptions and statuses leave the code unchanged.
     */
    public void didReceiveErrorResponse(IOException err, Response response) {
        if (err != null) {
            if (err instanceof SocketTimeoutException) {
                // Handle Timeout Exception
                getError().setCode(MFResponseError.MF_REQUEST_TIME_OUT);
            } else if (err instanceof UnknownHostException) {
                // Handle Network Not Available
                String message = err.getMessage();
                if ((message != null) && (message.contains("SSLProtocolException") || message.contains("SSLHandshakeException")  ) ) {
                    // certificate is invalid
                    getError().setCode(MFResponseError.SSL_HANDSHAKE_EXCEPTION);
                }else {
                    getError().setCode(MFResponseError.MF_REQUEST_NO_NETWORK);
                }
            }
        }
        if (response != null) {
            if (response.code() == 404) {
                getError().setCode(MFResponseError.API_404);
            } else if (response.code() == 403 || response.code() == 401){
                getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
            }

        }

    }
    public abstract String getErrorMessageFor (int errorCode);
    public abstract String getErrorTitleFor (int errorCode);


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }


    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Object getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(Object requestTag) {
        this.requestTag = requestTag;
    }

    public long getExecutionTime() {
        return executionTime;
    }
    /**
     * Creates the error on first call and returns the same instance afterwards, so codes and
     * titles set anywhere accumulate on it.
     */
    public MFResponseError getError(){
        if(error == null){
            error = new MFResponseError();
        }
        return error;
    }

}
