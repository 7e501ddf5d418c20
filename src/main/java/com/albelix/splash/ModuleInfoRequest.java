/*
 * Loads one module's configuration from the active host and passes the built Module to the
 * listener, or passes an unknown error when no module could be built. The module is built from the
 * reply's "data" object, and its part-of-app flag comes from the "config" object.
 */
package com.albelix.splash;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.home.HomeLayout;
import com.albelix.home.HomeTile;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfoRequest extends MFBaseRequest {
    public HomeLayout homeLayout;
    public ArrayList<HomeTile> homeTiles = new ArrayList<>();
    public ModuleInfoRequest(BaseApiClient.Listener listener, Long moduleId){
        super(null, listener);
        // Appends the id to the config path; for example, id 42 gives "<active
        // host>/module/config/42".
        this.url = Preferences.getActiveHost(App.instance()) + "/module/config/" + moduleId;
    }
    public ModuleInfoRequest(String url, BaseApiClient.Listener listener)
    {
        super(url, listener);
    }
    @Override
    public void willSendRequest()
    {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject object)
    {
        com.albelix.module.Module module = null;
        try
        {
            // Any JSONException is swallowed. A failure while reading "data" or building the
            // module leaves module null and produces an error. A failure reading "config" after
            // the module exists still reports success, without the flag having been set.
            module =  com.albelix.module.Module.getModule(object.getJSONObject("data"));
            module.setModulePartOfApp(object.getJSONObject("config").getBoolean("modulePartOfApp"));
        }catch (JSONException  e) {

        }
        if(module != null) {
            listener.onSuccessResponse(this,module);
        }else
        {
            // Follows the same unknown-error path as a reply that cannot be parsed at all.
            MFResponseError error = getError();
            error.setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(error);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        listener.onErrorResponse(this, e);
    }

    @Override
    public String getErrorMessageFor(int error_code) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int error_code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
