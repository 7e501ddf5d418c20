package com.albelix.gsClass;

import android.os.Bundle;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

/**
 * Base of the GS screens: the module, the member's GS sign-in and the event logs of GS requests.
 */
public class GSBaseActivity extends BaseActivity {

    protected Module module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = getModule();
    }

    protected AppUser getGSUser() {
        return AppUser.getUserByProviderId(getModule().getProviderIdAsString());
    }

    public boolean hasGSCredential() {
        return getGSUser() != null;
    }

    /** Sends the signed-in member's GS identity to the main API once (GSAddUserAccountApi marks it synced). */
    public void loginGs() {
        AppUser user = getGSUser();
        if (user == null) return;
        GSAddUserAccountApi request = new GSAddUserAccountApi(new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(BaseApiClient client, Object response) {
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
            }
        });
        request.addParam("externalId", user.getMemberId());
        request.addParam("providerId", getModule().getIdentityProviderId());
        request.addParam("username", user.getUserName());
        request.addParam("sourceType", getSourceInfo().getSourceType());
        request.fire();
    }

    /** Called when the member has signed in to GS from this screen. */
    protected void userDidAuthorised() {
    }

    public KinesisEventLog getEventLoggerForRequest(GSBaseRequest request) {
        KinesisEventLog eventLog = request.getEventLoggerForRequest(request);
        eventLog.setModule(getModule());
        eventLog.setSourceInfo(sourceInfo);
        return eventLog;
    }

    public void addDetail(GSScheduleItem item, KinesisEventLog eventLog) {
        eventLog.addBodyParam("activityId", item.getId());
        eventLog.addBodyParam("activityName", item.getTitle());
    }
}
