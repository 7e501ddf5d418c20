/*
 * Fetches the location list of one location finder module from the active host and turns the
 * response's "data" array into Location objects. A missing, empty or unreadable array becomes a
 * no-data error. That error goes through the same handleErrorResponse path as server errors, where
 * its title and description are filled from string resources before the listener is told.
 */
package com.albelix.locationFinder.requests;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The locations of a location finder module.
 */
public class LocationsRequest extends MFBaseRequest {

    public LocationsRequest(BaseApiClient.Listener<ArrayList<Location>> listener, long moduleId) {
        // The URL is built from the host in preferences when the request is constructed; for
        // example, moduleId 12 gives host + "/location/list/12".
        super(Preferences.getActiveHost(App.instance()) + "/location/list/" + moduleId, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        ArrayList<Location> locations = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("data");
            // The catch sits outside the loop, so one bad element stops parsing, and the locations
            // read before it are kept.
            for (int i = 0; i < data.length(); i++) locations.add(new Location(data.getJSONObject(i)));
        } catch (JSONException ignored) {
        }
        // A missing array and an empty one both end here, so the success callback never receives
        // an empty list.
        if (locations.isEmpty()) {
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            handleErrorResponse(getError());
            return;
        }
        listener.onSuccessResponse(this, locations);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // This overwrites any title or description the error already carried with the text chosen
        // by its code.
        error.setTitle(getErrorTitleFor(error.getCode()));
        error.setDescription(getErrorMessageFor(error.getCode()));
        listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        // Only the no-data code has its own text; every other code gets the generic unknown-error
        // title, and the same holds for the message below.
        return App.getLocaleContext().getString(errorCode == MFResponseError.MF_RESPONSE_NO_DATA_FOUND
                ? R.string.default_error_title_no_data : R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.getLocaleContext().getString(errorCode == MFResponseError.MF_RESPONSE_NO_DATA_FOUND
                ? R.string.default_error_description_no_data : R.string.default_unknown_error_message);
    }
}
