/*
 * Keeps the member's clubs as one JSON array string in the same shared preferences file that
 * Config uses, and reads all of them back on every call. add rewrites the whole array.
 * setAsDefaultClub adds the club, then makes its id Config's default club, which also drops
 * Config's cached user.
 */
package com.albelix.config;

import android.content.SharedPreferences;

import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A club of the app. The clubs the member added are kept on the device, one of them is the
 * default (active) club.
 */
@Parcel
public class Club {

    private static final String CLUBS_KEY = "CLUBS";

    Integer id;
    String name;
    String accountId;
    String city;

    public Club() {
    }

    /**
     * Missing fields take the org.json defaults, so id is 0 and name and city are ""; accountId is
     * null when it is absent or a JSON null.
     */
    public Club(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        accountId = json.isNull("accountId") ? null : json.optString("accountId");
        city = json.optString("city");
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCity() {
        return city;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("accountId", accountId).put("city", city);
    }

    private static SharedPreferences preferences() {
        return App.instance().getSharedPreferences("com.myfitapp.config", 0);
    }

    /**
     * Parses the stored array on each call, using "[]" when nothing is stored; if an entry fails
     * to parse, the clubs read before it are returned.
     */
    public static List<Club> getAll() {
        List<Club> clubs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences().getString(CLUBS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                clubs.add(new Club(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clubs;
    }

    /**
     * Joins the ids with commas, so clubs 3, 7 and 12 give "3,7,12"; no clubs give an empty
     * string.
     */
    public static String getAllIdsAsString() {
        StringBuilder ids = new StringBuilder();
        for (Club club : getAll()) {
            if (ids.length() > 0) ids.append(",");
            ids.append(club.getId());
        }
        return ids.toString();
    }

    /**
     * Adds the club to the member's clubs (replacing one with the same id).
     */
    public static void add(Club club) {
        JSONArray array = new JSONArray();
        try {
            for (Club other : getAll()) {
                // Dropping the entry with the same id and then appending the new one keeps ids
                // unique and moves the updated club to the end.
                if (!other.getId().equals(club.getId())) array.put(other.toJson());
            }
            array.put(club.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so a getAll right after sees the new array; the array is
        // written even if a conversion above stopped part way.
        preferences().edit().putString(CLUBS_KEY, array.toString()).commit();
    }

    public static void setAsDefaultClub(Club club) {
        add(club);
        Config.getInstance().setDefaultClubId(club.getId());
    }
}
