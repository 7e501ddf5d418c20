/*
 * A Module subclass with no behaviour of its own: both constructors defer to Module, and the empty
 * one is the constructor Parceler uses to rebuild it.
 */
package com.albelix.home;

import com.albelix.module.Module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type LOCATION_FINDER.
 */
@Parcel
public class LocationFinderModule extends Module {

    public LocationFinderModule() {
    }

    public LocationFinderModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
