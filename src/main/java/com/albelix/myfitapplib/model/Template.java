package com.albelix.myfitapplib.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A share template of a module; type "1" is the Facebook template.
 */
@Parcel
public class Template {

    public String type;
    public String name;

    public Template() {
    }

    public Template(JSONObject jsonObject) {
        type = jsonObject.optString("type");
        name = jsonObject.optString("name");
    }
}
