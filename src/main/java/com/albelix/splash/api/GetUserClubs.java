/*
 * Fetches the clubs of the current account's member with a GET and delivers them as a list of Club
 * objects. When the server supplied no error text, errors get a title and description from this
 * class's code-based lookups before going to the listener.
 */
package com.albelix.splash.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserClubs extends SLApiClient {
    public GetUserClubs(ResultListener listener) {
        super(listener);
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        // Reads the member id each time the path is built, so it follows the current account; for
        // example, member 17 gives "user/17/clubs".
        return "user/"+ AppUser.getMFUserForCurrentAccount().getMemberId()+"/clubs";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        String jsonString = jsonObject.toString();
        ArrayList<Club> clubs = new ArrayList<>();
        // Each element of the "data" array becomes one Club. If the array is missing or an element
        // fails to parse, the loop stops but the clubs read so far are kept, and the listener
        // still gets a success call, possibly with an empty list.
        try {
            JSONArray clubsJsonArray = jsonObject.getJSONArray("data");
            int clubCount = clubsJsonArray.length();
            for (int j =0; j<clubCount; j++){
                JSONObject clubJson = clubsJsonArray.getJSONObject(j);
                Club club = new Club(clubJson);
                clubs.add(club);
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        listener.onSuccessResponse(this, clubs);
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        super.handleErrorResponse(e);
        if(listener != null) {
             // Server-supplied text is kept, and only a missing title or description is filled
             // from the code. For example, a no-network error without text gets the no-network
             // title and message.
             if(!e.hasErrorTitle()){
                 e.setTitle(this.getErrorTitleFor(e.getCode()));
             }
             if(!e.hasErrorDescription()){
                 e.setDescription(this.getErrorMessageFor(e.getCode()));
             }
            listener.onErrorResponse(this, e);
        }
    }

    @Override
    public String getErrorMessageFor(int error_code) {
        // Authentication and no-network codes have their own text, while the unknown code and any
        // other code share the generic API description; getErrorTitleFor follows the same pattern
        // for titles.
        switch (error_code){
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.getLocaleContext().getString(R.string.bl_unauthorised_request_description);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.getLocaleContext().getString(R.string.default_no_networks_error_message);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.getLocaleContext().getString(R.string.bl_api_unknown_error_description);
            default:
                return App.getLocaleContext().getString(R.string.bl_api_unknown_error_description);
        }
    }

    @Override
    public String getErrorTitleFor(int error_code) {
        switch (error_code){
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.getLocaleContext().getString(R.string.bl_unauthorised_request_title);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.getLocaleContext().getString(R.string.default_no_networks_error_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.getLocaleContext().getString(R.string.bl_api_unknown_error_title);
            default:
                return App.getLocaleContext().getString(R.string.bl_api_unknown_error_title);
        }
    }
}
