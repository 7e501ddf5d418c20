package com.albelix.myfitapplib.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model that fills itself from a JSON object.
 */
public interface JSONReadable {

    void readIO(JSONObject jsonObject) throws IOException, JSONException;
}
