/*
 * Reads an info module's default layout and the layouts the user may switch between. Unknown or
 * missing names are dropped, and the supported list is never left empty.
 */
package com.albelix.module;

import com.albelix.info.InfoLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for info lists; the user switches between the supported layouts.
 */
@Parcel
public class InfoModule extends Module {

    public ArrayList<InfoLayoutOptions> supportedLayoutOptions = new ArrayList<>();
    public InfoLayoutOptions defaultLayout = InfoLayoutOptions.LIST_VIEW;

    public InfoModule() {
    }

    public InfoModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            // An absent or unknown "defaultLayout" name keeps LIST_VIEW.
            defaultLayout = InfoLayoutOptions.valueOf(jsonObject.getString("defaultLayout"));
        } catch (JSONException | IllegalArgumentException ignored) {
        }
        try {
            JSONArray array = jsonObject.getJSONArray("supportedLayoutOptions");
            for (int i = 0; i < array.length(); i++) {
                // One unknown name ends the loop. For a valid name, then an unknown one, then
                // another valid one, only the first is kept.
                supportedLayoutOptions.add(InfoLayoutOptions.valueOf(array.getString(i)));
            }
        } catch (JSONException | IllegalArgumentException ignored) {
        }
        //the list screen needs at least one layout
        if (supportedLayoutOptions.isEmpty())
            supportedLayoutOptions.add(defaultLayout);
    }
}
