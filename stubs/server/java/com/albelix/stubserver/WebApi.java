package com.albelix.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The web module's back end: web login pages and the codes they end with (SL), dynamic home tile
 * values (SL), tags by deep link, the developer console password and the Gladstone settings.
 */
class WebApi {

    private final JSONObject seed;

    WebApi(StubServer server) throws java.io.IOException, JSONException {
        seed = server.seed("web");
        server.route("GET", "/sl/auth/web/([^/]+)", req -> {
            String url = seed.getJSONObject("webLogins").optString(req.path(1), null);
            return url != null ? new JSONObject().put("url", url)
                    : SlApi.error(404, "NOT_FOUND", "Unknown sign-in", "No web sign-in " + req.path(1) + ".");
        });
        server.route("GET", "/sl/auth/code/([^/]+)", req -> {
            Object user = seed.getJSONObject("loginCodes").remove(req.path(1));
            return user != null ? user : SlApi.error(404, "NOT_FOUND", "Sign-in expired", "Please sign in again.");
        });
        server.route("POST", "/sl/home/dynamicTiles", this::dynamicTiles);
        server.route("GET", "/Tag/getByDeepLinkURL/?", req -> {
            JSONObject tag = seed.getJSONObject("tags").optJSONObject(String.valueOf(req.query("url")));
            return tag != null ? new JSONObject().put("data", new JSONObject().put("tag", tag)) : MainApi.notFound("No tag");
        });
        server.route("GET", "/Console/enableConsole/([^/]+)", req -> new JSONObject().put("data",
                new JSONObject().put("status", seed.getString("consolePassword").equals(req.path(1)))));
        server.route("GET", "/gsSettings/config", req -> new JSONObject().put("data", seed.getJSONObject("gsSettings")));
    }

    /** For each tile id in the body, the values of the data set it asks for. */
    private Object dynamicTiles(StubServer.Req req) throws JSONException {
        JSONObject result = new JSONObject();
        for (Iterator<String> it = req.body.keys(); it.hasNext(); ) {
            String tileId = it.next();
            JSONObject values = seed.getJSONObject("tileValues").optJSONObject(req.body.getJSONObject(tileId).optString("dataSet"));
            if (values != null) result.put(tileId, values);
        }
        return new JSONObject().put("data", result);
    }
}
