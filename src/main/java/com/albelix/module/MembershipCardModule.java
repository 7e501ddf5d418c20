/*
 * Module of type MEMBER_CARD with no fields of its own. Its JSON is parsed only by the Module
 * constructor.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type MEMBER_CARD.
 */
@Parcel
public class MembershipCardModule extends Module {

    public MembershipCardModule() {
    }

    public MembershipCardModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
