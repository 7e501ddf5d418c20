/*
 * Fetches the details of a single activity. The response's optional globalInfo block and its
 * required activity block are parsed into public fields. On success the listener receives this
 * request object itself, so callers read globalInfo and scheduleItem from it. If the activity
 * block is missing, the shared error gets the detail-404 title and description before it is
 * reported.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo extends GSBaseRequest {

    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        public int compare(ActivitySection lhs, ActivitySection rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    public ActivityInfo(BaseApiClient.Listener listener) {
        super(null, listener);
        // Uses the AUTHENTICATION_REQUIRED_IF_AVAILABLE mode, unlike the strict
        // AUTHENTICATION_REQUIRED mode of the booking request.
        url = Config.getInstance().getGSApi() + "/api/activity/info";
        isRequiredCredentials = AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    public ActivityInfo(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    public GSGlobalInfo globalInfo;
    private GSActivityModule module;
    public GSScheduleItem scheduleItem = null;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);

        try
        {
            // A missing globalInfo key throws JSONException and leaves globalInfo null without
            // failing the request; an IOException from parsing is only printed.
            globalInfo = new GSGlobalInfo(dataJson.getJSONObject("globalInfo"));
        }
        catch (JSONException | NullPointerException e) {
            // global info is optional
        } catch (IOException e) {
            e.printStackTrace();
        }
        try
        {
            JSONObject activity = dataJson.getJSONObject("activity");
            // scheduleItem is assigned only after the activity object is found, so a missing key
            // keeps it null and leads to the error branch. If readFromActivity itself throws
            // JSONException, the item is already assigned and still counts as success.
            scheduleItem = new GSScheduleItem();
            scheduleItem.readFromActivity(activity);
        }
        catch (JSONException je) {
        }

        // Success depends only on scheduleItem being set, not on globalInfo.
        if (scheduleItem != null) {
            listener.onSuccessResponse(this, this);
        } else {
            getError().setTitle(App.instance().getString(R.string.GS_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getString(R.string.GS_DETAIL_404_ERROR_DESCRIPTION));
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

}
