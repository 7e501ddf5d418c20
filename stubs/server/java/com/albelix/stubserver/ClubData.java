package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The clubs of the app with their home-screen modules, and the members with their clubs, from the
 * seed file clubs.json. Module JSON is kept as the app reads it, plus server-only keys (payWall).
 */
class ClubData {

    final Map<Integer, JSONObject> clubs = new LinkedHashMap<>();
    final Map<Long, JSONObject> modules = new LinkedHashMap<>();
    final Map<String, JSONObject> members = new LinkedHashMap<>();

    ClubData(JSONObject seed) throws JSONException {
        JSONArray clubArray = seed.getJSONArray("clubs");
        for (int i = 0; i < clubArray.length(); i++) {
            JSONObject club = clubArray.getJSONObject(i);
            clubs.put(club.getInt("id"), club);
            JSONArray clubModules = club.getJSONArray("modules");
            for (int j = 0; j < clubModules.length(); j++) {
                JSONObject module = clubModules.getJSONObject(j).put("clubId", club.getInt("id"));
                modules.put(module.getLong("id"), module);
            }
        }
        JSONArray memberArray = seed.getJSONArray("members");
        for (int i = 0; i < memberArray.length(); i++) {
            JSONObject member = memberArray.getJSONObject(i);
            members.put(member.getString("memberId"), member);
        }
    }

    /** The club as the app's Club reads it. */
    static JSONObject summary(JSONObject club) throws JSONException {
        return new JSONObject().put("id", club.getInt("id")).put("name", club.getString("name"))
                .put("city", club.getString("city")).put("accountId", club.getString("accountId"));
    }

    /** The module JSON sent to the app (without the server-only keys). */
    static JSONObject moduleJson(JSONObject module) throws JSONException {
        JSONObject json = new JSONObject(module.toString());
        json.remove("payWall");
        return json;
    }

    List<JSONObject> clubsOf(JSONObject member) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray ids = member.getJSONArray("clubs");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject club = clubs.get(ids.getInt(i));
            if (club != null) result.add(club);
        }
        return result;
    }
}
