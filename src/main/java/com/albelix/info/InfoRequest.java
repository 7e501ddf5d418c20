/*
 * Fetches the info list for one module and flattens it for the list screen. The reply's data array
 * of groups becomes one list in which each group's header entry is followed by its item entries.
 * Each item receives the shared base and style URLs from the optional config object. Network
 * failures, empty data and unreadable replies all reach the listener through onErrorResponse.
 */
package com.albelix.info;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoRequest extends MFBaseRequest {

    public InfoRequest(BaseApiClient.Listener listener, final long moduleId) {
        super(null, listener);
        // The URL is the active host followed by the module id, e.g. id 42 gives host +
        // /info/list/42.
        this.url = Preferences.getActiveHost(App.instance()) + "/info/list/" + Long.toString(moduleId);
    }

    public InfoRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    /**
     * Nothing is thrown here: the stored error is filled with the no-data code and texts and
     * passed to the listener.
     */
    private void throwNoDataFoundError() {
        getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        getError().setTitle(App.getLocaleContext().getResources().getString(R.string.default_error_title_no_data));
        getError().setDescription(App.getLocaleContext().getResources().getString(R.string.default_error_description_no_data));
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void didReceiveErrorResponse(IOException exception, Response response) {
        super.didReceiveErrorResponse(exception, response);
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        String baseUrl = null;
        String defaultCssUrl = null;
        try {

            // config is optional: if it is missing the catch leaves both URLs null, and if only
            // the style key is missing baseUrl stays set; parsing goes on either way.
            JSONObject config = jsonObject.optJSONObject("config");
            baseUrl = config.getString("baseUrl");
            defaultCssUrl = config.getString("defaultCssUrl");
        } catch (JSONException | NullPointerException e) {

        }
        try {
            JSONArray data = jsonObject.getJSONArray("data");
            int length = data.length();
            if (length > 0) {
                ArrayList<Info> infos = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject dataItem = data.getJSONObject(i);

                        // A group is dropped whole if its items array is missing, and a bad item
                        // ends its group after the entries already added; the other groups are
                        // still read.
                        JSONArray itemList = dataItem.getJSONArray("items");
                        int itemCount = itemList.length();

                        // The header goes in before its items, which the list screen relies on to
                        // spot a single-item reply. Example: groups with 3 and 1 items give 2
                        // headers plus 4 items, 6 entries.
                        infos.add(new Info(dataItem,true));

                        if (itemCount > 0) {
                            for (int j = 0; j < itemCount; j++) {
                                Info item = new Info(itemList.getJSONObject(j),false);
                                item.setDefaultCssUrl(defaultCssUrl);
                                item.setInfoBaseUrl(baseUrl);
                                infos.add(item);
                            }
                        }
                    }catch (Exception e){

                    }
                }
                // If every group failed to parse, the success callback still receives an empty
                // list.
                if (listener != null) {
                    listener.onSuccessResponse(this, infos);
                }
            } else {
                // An empty or missing data array is reported as no data rather than as success.
                throwNoDataFoundError();
            }
        } catch (Exception ex) {
            throwNoDataFoundError();
        }
    }

    /**
     * Both texts ignore code and return the same strings for every error.
     */
    @Override
    public String getErrorMessageFor(int code) {
        return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

    /**
     * Left empty; errors reach the listener from didReceiveErrorResponse instead.
     */
    @Override
    public void handleErrorResponse(MFResponseError error) {
    }

}
