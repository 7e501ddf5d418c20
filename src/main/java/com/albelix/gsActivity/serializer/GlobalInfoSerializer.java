/*
 * Reads the globalInfo object of an answer. If reading fails, globalInfo keeps its previous value,
 * which is null at first.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.myfitapplib.model.gs.GSGlobalInfo;

import org.json.JSONObject;

public class GlobalInfoSerializer {

    public GSGlobalInfo globalInfo;

    public void jsonDeserialize(JSONObject doc) {
        try {
            globalInfo = new GSGlobalInfo(doc.getJSONObject("globalInfo"));
        } catch (Exception e) {
        }
    }
}
