/*
 * Searches clubs by free text. It URL-encodes the query into the path "/json/klubSearch/<query>"
 * on the active host and adds "appid" before sending. It then turns the reply's "klubJSONDTOList"
 * array into Club objects for the listener. Parse failures become an unknown-error
 * MFResponseError. Like server errors, they go through handleErrorResponse, which fills in a
 * missing title or description from localized strings before notifying the listener. No HTTP
 * method is set here, so the base class default applies.
 */
package com.albelix.clubsearch;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.home.HomeLayout;
import com.albelix.home.HomeTile;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubSearchRequest extends MFBaseRequest {

    public ArrayList<HomeTile> homeTiles = new ArrayList<HomeTile>();
    public HomeLayout homeLayout;

    public ClubSearchRequest(BaseApiClient.Listener listener, String query) {
        super(null, listener);

        String host = Preferences.getActiveHost(App.instance());
        try {
            // URLEncoder turns spaces into "+", so the replace turns them into "%20" for use in a
            // path. A literal plus is already "%2B" by then and is not touched. For example, "St
            // Ives+" becomes "St+Ives%2B" and then "St%20Ives%2B". ClubSearchActivity.loadClubs
            // only builds this request with a non-empty query.
            query = URLEncoder.encode(query,"UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the query is put into the URL unencoded.
            e.printStackTrace();
        }
        this.url = host + "/json/klubSearch/" + query;
    }

    public ClubSearchRequest(String s, BaseApiClient.Listener listener) {
        // This constructor leaves the url and method to the base class.
        super(s, listener);
    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();

        // Unlike ClubDetailsRequest, rootKey keeps whatever value the base setup gave it.
        addParam("appid", Config.getAppId());
    }


    @Override
    public void handleSuccessResponse(JSONObject data) {

        ArrayList<Club> results = new ArrayList<Club>();

        try {

            // A missing key throws JSONException and takes the error path. An empty array is
            // reported as success with an empty list, which the activity shows as "no clubs
            // found".
            JSONArray dataArray = data.getJSONArray("klubJSONDTOList");
            for (int i = 0, l = dataArray.length(); i < l; i++) {
                JSONObject clubJson = dataArray.getJSONObject(i);
                Club club = new Club(clubJson);
                results.add(club);
            }

            //Here data will directly pass
            if (listener != null) {
                listener.onSuccessResponse(this, results);
            }

        } catch (JSONException e) {
            // A failure part-way through drops the clubs already parsed, and only the error is
            // reported.
            MFResponseError error = getError();
            // response could not be parsed
            error.setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(error);
        }
    }


    @Override
    public void handleErrorResponse(MFResponseError error) {
        // A title or description that is already set is kept, so only missing ones are filled in.
        if (!error.hasErrorTitle()) {
            error.setTitle(getErrorTitleFor(error.getCode()));
        }

        if (!error.hasErrorDescription()) {
            error.setDescription(getErrorMessageFor(error.getCode()));
        }

        listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }


    @Override
    public String getErrorMessageFor(int code) {
        String message;
        // With only a default branch, every code gets the generic unknown-error message.
        switch (code) {
            default:
                message = App.getLocaleContext().getString(R.string.default_unknown_error_message);
                break;

        }
        return message;
    }
}
