package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Info and news of the clubs' modules (seed clubs-articles.json, by module id) and the topic
 * subscriptions of an app installation.
 */
class ClubsApi {

    private final ClubData data;
    private final JSONObject articles;

    ClubsApi(StubServer server) throws IOException, JSONException {
        this.data = server.clubs;
        this.articles = server.seed("clubs-articles");
        server.route("GET", "/info/list/(\\d+)", req -> list("info", req.path(1)));
        server.route("GET", "/info/item/(\\d+)", req -> item("info", req.path(1)));
        server.route("GET", "/info/article\\.css", req -> new StubServer.Reply(200, "text/css", articles.getString("css")));
        server.route("GET", "/news/list/(\\d+)", req -> list("news", req.path(1)));
        server.route("GET", "/news/item/(\\d+)", req -> item("news", req.path(1)));
        server.route("GET", "/appInstallation/topicsubscriptions/([^/]+)", this::topics);
    }

    /** A module's groups (info) or items (news); an existing module without any has an empty list. */
    private Object list(String kind, String moduleId) throws JSONException {
        if (!data.modules.containsKey(Long.parseLong(moduleId))) return MainApi.notFound("No such module");
        JSONArray list = articles.getJSONObject(kind).optJSONArray(moduleId);
        return new JSONObject().put("config", articles.getJSONObject("config"))
                .put("data", list != null ? list : new JSONArray());
    }

    private Object item(String kind, String id) throws JSONException {
        JSONObject modules = articles.getJSONObject(kind);
        for (java.util.Iterator<String> ids = modules.keys(); ids.hasNext(); ) {
            JSONArray list = modules.getJSONArray(ids.next());
            for (int i = 0; i < list.length(); i++) {
                JSONArray items = kind.equals("info") ? list.getJSONObject(i).getJSONArray("items") : new JSONArray().put(list.get(i));
                for (int j = 0; j < items.length(); j++) {
                    if (id.equals(items.getJSONObject(j).optString("id"))) {
                        return new JSONObject().put("config", articles.getJSONObject("config")).put("data", items.getJSONObject(j));
                    }
                }
            }
        }
        return MainApi.notFound("No such article");
    }

    private Object topics(StubServer.Req req) throws JSONException {
        String id = req.path(1);
        if (!id.matches("\\d+")) return MainApi.notFound("No such app installation");
        return new JSONObject().put("data", new JSONObject().put("id", Long.parseLong(id)));
    }
}
