package com.albelix.module;

import com.albelix.config.Club;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module that changes the active club: by a club search, with the user's own clubs (AUTO) or to a fixed club.
 */
@Parcel
public class ClubSwitchModule extends Module {

    public enum ClubSwitchType {
        CLUB_SEARCH,
        AUTO,
        FIXED
    }

    protected ClubSwitchType clubSwitchType = ClubSwitchType.CLUB_SEARCH;
    protected String searchTerm;
    //club of a FIXED switch
    public Club club;

    public ClubSwitchModule() {
    }

    public ClubSwitchModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            clubSwitchType = ClubSwitchType.valueOf(jsonObject.getString("clubSwitchType"));
        } catch (JSONException | IllegalArgumentException ignored) {
        }
        try {
            if (!jsonObject.isNull("searchTerm"))
                searchTerm = jsonObject.getString("searchTerm");
        } catch (JSONException ignored) {
        }
        try {
            club = new Club(jsonObject.getJSONObject("club"));
        } catch (JSONException ignored) {
        }
    }

    public ClubSwitchType getClubSwitchType() {
        return clubSwitchType;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
