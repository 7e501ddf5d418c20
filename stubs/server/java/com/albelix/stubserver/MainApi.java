package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main REST API (Preferences.getActiveHost): club search, home screen, module and link
 * look-ups, app configuration, push registration and notification consent.
 */
class MainApi {

    private final StubServer server;
    private final ClubData data;
    private final JSONObject appConfig;
    //push registrations by device uid
    private final Map<String, JSONObject> installations = new HashMap<>();
    private int nextInstallationId = 7001;
    //usage events logged by the app
    final java.util.List<JSONObject> events = new java.util.ArrayList<>();

    MainApi(StubServer server) throws IOException, JSONException {
        this.server = server;
        this.data = server.clubs;
        this.appConfig = server.seed("config");
        server.route("GET", "/json/klubSearch/([^/]*)", this::clubSearch);
        server.route("POST", "/clubPub/details", req -> new JSONObject().put("data", summaries()));
        server.route("GET", "/mob/homeScreen/(-?\\d+)", this::homeScreen);
        server.route("GET", "/module/config/(\\d+)", this::moduleConfig);
        server.route("GET", "/deepLink/info/?", this::deepLinkInfo);
        server.route("GET", "/config/app", req -> new JSONObject().put("data", appConfig));
        server.route("GET", "/push/register\\.php", this::pushRegister);
        server.route("POST", "/AppInstallation/addSubscription", this::addSubscription);
        server.route("POST", "/log/event", req -> {
            events.add(req.body);
            return new JSONObject().put("data", "OK");
        });
    }

    static StubServer.Reply notFound(String message) throws JSONException {
        return StubServer.Reply.json(404, new JSONObject().put("responseStatus", "ERROR").put("message", message));
    }

    private JSONArray summaries() throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject club : data.clubs.values()) result.put(ClubData.summary(club));
        return result;
    }

    private Object clubSearch(StubServer.Req req) throws JSONException {
        // a path segment: "+" is a plus sign there, not a space
        String query = StubServer.decode(req.matcher.group(1).replace("+", "%2B")).trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject club : data.clubs.values()) {
            if (club.getString("name").toLowerCase(Locale.ROOT).contains(query)
                    || club.getString("city").toLowerCase(Locale.ROOT).contains(query)) {
                found.put(ClubData.summary(club));
            }
        }
        return new JSONObject().put("klubJSONDTOList", found);
    }

    /** Tiles in two square columns, each half the requested width, row by row. */
    private Object homeScreen(StubServer.Req req) throws JSONException {
        JSONObject club = data.clubs.get(Integer.parseInt(req.path(1)));
        if (club == null) return new JSONObject().put("responseStatus", "ERROR").put("errorId", 3);
        int width = req.query("w") != null ? Integer.parseInt(req.query("w")) : 1080;
        int size = width / 2;
        JSONObject colors = club.getJSONObject("colors");
        JSONArray modules = club.getJSONArray("modules");
        JSONArray tiles = new JSONArray();
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            tiles.put(new JSONObject().put("id", club.getInt("id") * 100L + i + 1)
                    .put("type", module.has("dynamicContent") ? 2 : 1).put("dynamicContent", module.opt("dynamicContent"))
                    .put("x", i % 2 * size).put("y", i / 2 * size).put("width", size).put("height", size)
                    .put("visible", true).put("selectable", true).put("title", module.getString("name"))
                    .put("bgColor", colors.getString("themeColor"))
                    .put("textColor", colors.getString("themeContrastColor"))
                    .put("imageUrl", "").put("module", ClubData.moduleJson(module)));
        }
        JSONObject gsSettings = new JSONObject().put("baseUrl", server.url() + "/gs")
                .put("apiKey", club.getString("gsApiKey"))
                .put("loginSettings", new JSONObject()).put("apiCapabilities", new JSONObject().put("acceptsJWTToken", true));
        return new JSONObject().put("responseStatus", "OK")
                .put("account", club.getJSONObject("account"))
                .put("layoutAttr", new JSONObject().put("bgColor", club.getString("bgColor"))
                        .put("bgImageUrl", "").put("bgImageMode", "aspectFill")
                        .put("visibleContentHeight", (modules.length() + 1) / 2 * size))
                .put("modTypeSettings", new JSONObject().put("7", gsSettings))
                .put("theme", new JSONObject().put("colors", colors))
                .put("tiles", tiles);
    }

    private Object moduleConfig(StubServer.Req req) throws JSONException {
        JSONObject module = data.modules.get(Long.parseLong(req.path(1)));
        if (module == null) return notFound("No such module");
        return new JSONObject().put("data", ClubData.moduleJson(module))
                .put("config", new JSONObject().put("modulePartOfApp", true));
    }

    /** Links url()/link/module/{id} name a module; the app link is mfa://module/{id}. An app link is its own. */
    private Object deepLinkInfo(StubServer.Req req) throws JSONException {
        String link = req.query("url");
        if (link != null && link.startsWith("mfa://")) {
            return new JSONObject().put("data", new JSONObject().put("appUrl", link).put("url", link));
        }
        if (link != null) {
            Matcher m = Pattern.compile(Pattern.quote(server.url() + "/link/module/") + "(\\d+)([/?#].*)?").matcher(link);
            if (m.matches() && data.modules.containsKey(Long.parseLong(m.group(1)))) {
                return new JSONObject().put("data", new JSONObject()
                        .put("appUrl", "mfa://module/" + m.group(1)).put("url", link));
            }
        }
        return notFound("Unknown link");
    }

    private Object pushRegister(StubServer.Req req) throws JSONException {
        String uid = req.query("uid");
        if (!"registerAndroid".equals(req.query("task")) || uid == null || uid.isEmpty()) {
            return new JSONObject().put("success", false);
        }
        JSONObject installation = installation(uid);
        for (Map.Entry<String, String> param : req.query.entrySet()) installation.put(param.getKey(), param.getValue());
        return new JSONObject().put("success", true).put("appInstallationId", installation.getInt("appInstallationId"));
    }

    private Object addSubscription(StubServer.Req req) throws JSONException {
        String uid = req.body.optString("uid");
        if (uid.isEmpty()) return StubServer.Reply.json(400, new JSONObject().put("message", "uid missing"));
        installation(uid).put("subscribed", req.body.optBoolean("subscribed"));
        return new JSONObject().put("data", "OK");
    }

    private JSONObject installation(String uid) throws JSONException {
        JSONObject installation = installations.get(uid);
        if (installation == null) {
            installation = new JSONObject().put("appInstallationId", nextInstallationId++);
            installations.put(uid, installation);
        }
        return installation;
    }
}
