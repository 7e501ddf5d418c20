package com.albelix.myfitapplib.model;

import com.albelix.home.HomeLayout;
import com.albelix.home.HomeTile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The home screen of a club: its layout and its tiles.
 */
public class ModelHomeScreen {

    public final HomeLayout homeLayout;
    public final ArrayList<HomeTile> homeTiles = new ArrayList<>();

    public ModelHomeScreen(JSONObject root) throws IOException, JSONException {
        homeLayout = new HomeLayout(root.getJSONObject("layoutAttr"));
        JSONArray tiles = root.getJSONArray("tiles");
        for (int i = 0; i < tiles.length(); i++) {
            try {
                homeTiles.add(new HomeTile(tiles.getJSONObject(i)));
            } catch (IOException e) {
                // a tile that cannot be read is left out, as in HomeRequest
            }
        }
    }
}
