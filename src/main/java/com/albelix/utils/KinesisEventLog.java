/*
 * Builds analytics events from three JSON sections (header, body and api) and queues them in one
 * list shared by all instances. Callers add values with the add...Param methods or with the set...
 * helpers, which copy fields of a module, a source or an SL API call. They then call save to queue
 * the event and submit to flush the queue. Submitting writes each queued event, from any instance,
 * to the debug log and empties the list; the queue is guarded by locking on the list itself.
 */
package com.albelix.utils;

import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.module.Module;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An analytics event: header, body and API parameters. Saved events are kept on the device until
 * they are submitted; submitting writes them to the log.
 */
public class KinesisEventLog {

    private static final String TAG = "KinesisEventLog";
    /**
     * Static, so events saved by different instances wait together until any instance submits;
     * every access locks on this list.
     */
    private static final List<JSONObject> pendingEvents = new ArrayList<>();

    private final JSONObject header = new JSONObject();
    private final JSONObject body = new JSONObject();
    private final JSONObject api = new JSONObject();

    /**
     * Event names; getValue gives the constant's own name, so WebLoginSuccess gives
     * "WebLoginSuccess".
     */
    public enum ServerLogEventType {
        ACCOUNT_DELETE_INFO_FAILURE,
        ACCOUNT_DELETE_INFO_SUCCESS,
        BL_MANUAL_LOGOUT,
        CLUB_SEARCH_NO_RESULTS,
        CLUB_SEARCH_SUCCESS,
        CLUB_SELECTED,
        CODE_SCAN_FAILURE,
        CODE_SCAN_SUCCESS,
        DELETE_ACCOUNT_CONFIRM_FAILURE,
        DELETE_ACCOUNT_CONFIRM_SUCCESS,
        ES_MANUAL_LOGOUT,
        GS_ACTIVITY_AVAILABILITY_FAILURE,
        GS_ACTIVITY_AVAILABILITY_SUCCESS,
        GS_CLASS_LIST_FAILURE,
        GS_CLASS_LIST_SUCCESS,
        GS_MANUAL_LOGOUT,
        GS_TOKEN_FAILURE,
        GS_TOKEN_SUCCESS,
        GS_TOPUPS_FAILURE,
        GS_TOPUPS_SUCCESS,
        GS_USER_PROFILE_FAILURE,
        GS_USER_PROFILE_SUCCESS,
        HOME_SCREEN_API_FAILURE,
        HOME_SCREEN_API_SUCCESS,
        INFO_ARTICLE_SHARE_SUCCESS,
        INFO_ARTICLE_VIEW_FAILURE,
        INFO_ARTICLE_VIEW_SUCCESS,
        LEGEND_ACTIVITY_LIST_FAILURE,
        LEGEND_ACTIVITY_LIST_SUCCESS,
        LEGEND_LIST_ERROR,
        LEGEND_LIST_SUCCESS,
        LEGEND_LOGIN_ERROR,
        LEGEND_LOGIN_SUCCESS,
        LEGEND_MANUAL_LOGOUT,
        LEGEND_WEB_PAYMENT_ABORTED,
        LEGEND_WEB_PAYMENT_FAILURE,
        LEGEND_WEB_PAYMENT_SUCCESS,
        MANUAL_LOGOUT,
        MF_COMPLETED_VIDEOS_LOAD_FAILED,
        MF_COMPLETED_VIDEOS_LOAD_SUCCESS,
        MF_GENERIC_WEB_LOGIN_API_FAILURE,
        MF_GENERIC_WEB_LOGIN_API_SUCCESS,
        MF_IAP_ADD_TRANSACTION_FAILURE,
        MF_IAP_ADD_TRANSACTION_SUCCESS,
        MF_IAP_DID_CLICK_ON_SUBSCRIPTION_METHOD,
        MF_IAP_LOAD_PRODUCT_INFO_SUCCESS,
        MF_IAP_PURCHASED_ITEM_NOT_IN_CONTEXT,
        MF_IAP_SUBSCRIPTION_CREATE_FAILURE,
        MF_IAP_SUBSCRIPTION_CREATE_SUCCESS,
        MF_IAP_UPDATE_TRANSACTION,
        MF_MY_LIB_LANDING_LIST_FAILED,
        MF_MY_LIB_LANDING_LIST_SUCCESS,
        MF_OPEN_TAG_FILTER_PAGE,
        MF_PAYWALL_LOAD_FAILURE,
        MF_PAYWALL_LOAD_SUCCESS,
        MF_PROFILE_FAILURE,
        MF_PROFILE_SUCCESS,
        MF_PROFILE_SYNC_FAILURE,
        MF_PROFILE_SYNC_SUCCESS,
        MF_RECENTLY_VIEWED_LOAD_FAILED,
        MF_RECENTLY_VIEWED_LOAD_SUCCESS,
        MF_SCHEDULE_RECORD_ATTENDANCE_FAILURE,
        MF_SCHEDULE_RECORD_ATTENDANCE_SUCCESS,
        MF_SHOPFRONT_LOAD_FAILED,
        MF_SHOPFRONT_LOAD_SUCCESS,
        MF_SUBSCRIPTION_NOT_FOUND_IN_CLIENT,
        MF_TAG_DETAIL_LOAD_FAILED,
        MF_TAG_DETAIL_LOAD_SUCCESS,
        MF_VIDEO_DETAIL_FAILURE,
        MF_VIDEO_DETAIL_SUCCESS,
        MF_WIDGET_LIST_FAILURE,
        MF_WIDGET_LIST_SUCCESS,
        MODULE_OPEN,
        NFC_SCAN_FAILURE,
        NFC_SCAN_SUCCESS,
        PC_CONVERSATION_LIST_FAILURE,
        PC_CONVERSATION_LIST_SUCCESS,
        PC_MESSAGE_IMAGE_SHARE,
        PC_NOTIFICATION_STATUS_CHANGE_FAILURE,
        PC_NOTIFICATION_STATUS_CHANGE_SUCCESS,
        SL_LOGIN_USER_FAILED,
        SL_LOGIN_USER_SUCCESS,
        SSO_WEB_FAILURE,
        SSO_WEB_SUCCESS,
        VIDEO_PLAYING_STATUS,
        VIDEO_STREAM_PLAY_PAUSED,
        WEB_IMPRESSION,
        WebLoginSuccess;

        public String getValue() {
            return name();
        }
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            // A null value is stored as JSONObject.NULL so the key stays in the event; org.json's
            // put with a plain null would remove the key instead.
            target.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // A rejected value, such as a non-finite number, is only logged, and the event carries
            // on without that key.
            Log.e(TAG, "Unable to add " + key, e);
        }
    }

    public void addHeaderParam(String key, Object value) {
        put(header, key, value);
    }

    public void addBodyParam(String key, Object value) {
        put(body, key, value);
    }

    public void addApiParam(String key, Object value) {
        put(api, key, value);
    }

    public void setModule(Module module) {
        // A null module adds nothing; a module without a type records moduleTypeId as a JSON null.
        if (module == null) return;
        addHeaderParam("moduleId", module.getId());
        addHeaderParam("moduleTypeId", module.getType() != null ? module.getType().getValue() : null);
        addHeaderParam("moduleName", module.getName());
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        // Without source info, the header gets no source keys.
        if (sourceInfo == null) return;
        addHeaderParam("sourceTypeId", sourceInfo.getSourceType());
        addHeaderParam("sourceId", sourceInfo.getSourceId());
    }

    public void setApiError(MFResponseError error) {
        if (error == null) return;
        // Marks the call as failed even when this method is called on its own, then records the
        // error's code, HTTP status, title and description.
        addApiParam("success", false);
        addApiParam("errorCode", error.getCode());
        addApiParam("httpStatus", error.getHttpStatusCode());
        addApiParam("errorTitle", error.getTitle());
        addApiParam("errorDescription", error.getDescription());
    }

    public void setSLApiDetails(SLApiClient client, boolean success) {
        if (client == null) return;
        // Records the path, execution time and outcome; on failure, the client's own error adds
        // its details and writes success false a second time.
        addApiParam("url", client.getPath());
        addApiParam("duration", client.getExecutionTime());
        addApiParam("success", success);
        if (!success) setApiError(client.getError());
    }

    public void save() {
        // Wraps the three sections into one event object and queues it; nothing is written until
        // submit runs.
        JSONObject event = new JSONObject();
        put(event, "header", header);
        put(event, "body", body);
        put(event, "api", api);
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }

    public void submit() {
        synchronized (pendingEvents) {
            // Holding the lock across both the loop and the clear means no event saved in the
            // meantime is cleared without being logged.
            for (JSONObject event : pendingEvents) {
                Log.d(TAG, event.toString());
            }
            pendingEvents.clear();
        }
    }

    /**
     * Queues this event, then flushes the whole shared queue, so it also logs events that other
     * instances saved earlier.
     */
    public void saveAndSubmit() {
        save();
        submit();
    }
}
