package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The video library under the SL API, seeded from shop.json: shop fronts with widgets that name
 * videos (or tags) by id, collections, tags in groups, videos with their tags, live streams with
 * planned starts; per member (userid header, else the installation) favourites, recently viewed
 * and completed videos. Links are https://shop.qa.example/{video|collection|tag|livestreams}/{id}.
 */
class ShopApi {

    private static final String LINK = "https://shop.qa.example/";
    private static final int PAGE_SIZE = 10;
    private final JSONObject seed;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> tags = new HashMap<>();
    private final Map<String, List<String>> favourites = new HashMap<>();
    private final Map<String, List<JSONObject>> viewed = new HashMap<>();

    ShopApi(StubServer server) throws java.io.IOException, JSONException {
        seed = server.seed("shop");
        JSONArray list = seed.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) videos.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        JSONArray groups = seed.getJSONObject("filters").getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                tags.put(items.getJSONObject(j).getString("id"), items.getJSONObject(j).put("groupId", groups.getJSONObject(i).getString("id")));
            }
        }
        server.route("GET", "/sl/shopfront/completed", req -> page(viewed(req, "completed"), req.query("pageNo")));
        server.route("GET", "/sl/shopfront/recent", req -> page(viewed(req, "recent"), req.query("pageNo")));
        server.route("GET", "/sl/shopfront/favourites", this::favouriteList);
        server.route("GET", "/sl/shopfront/([^/]+)", this::shopFront);
        server.route("GET", "/sl/shopfront/([^/]+)/mylib", this::myLibrary);
        server.route("GET", "/sl/shopfront/([^/]+)/filters", req -> known(req.path(1)) ? seed.getJSONObject("filters") : notFound());
        server.route("POST", "/sl/shopfront/([^/]+)/filter", this::filter);
        server.route("GET", "/sl/shopfront/collection/([^/]+)", this::collection);
        server.route("GET", "/sl/shopfront/livestreams/([^/]+)", this::liveStreams);
        server.route("GET", "/sl/shopfront/tag/([^/]+)", this::tag);
        server.route("POST", "/sl/shopfront/favourites", req -> setFavourite(req, req.body.optString("videoId"), true));
        server.route("DELETE", "/sl/shopfront/favourites", req -> setFavourite(req, req.query("videoId"), false));
        server.route("GET", "/sl/stream/([^/]+)", this::stream);
    }

    private static StubServer.Reply notFound() throws JSONException {
        return SlApi.error(404, "NOT_FOUND", "Not found", "This video library page does not exist.");
    }

    private boolean known(String shopFrontId) throws JSONException {
        return seed.getJSONObject("shopfronts").has(shopFrontId);
    }

    private static String member(StubServer.Req req) {
        String id = req.header("userid");
        return id != null ? id : "app:" + req.header("x-mfa-aid");
    }

    /** A video as list items carry it, with its link and planned start (minutes from now). */
    private JSONObject item(JSONObject video) throws JSONException {
        JSONObject item = new JSONObject().put("streamId", video.getString("id")).put("title", video.getString("title"))
                .put("subTitle", video.optString("trainer")).put("duration", video.optInt("duration"))
                .put("image", new JSONObject().put("high", video.optString("image")))
                .put("url", LINK + "video/" + video.getString("id") + "?client_preview=" + video.has("previewConfig"));
        if (video.has("previewConfig")) item.put("previewConfig", video.getJSONObject("previewConfig"));
        if (video.has("startsInMinutes")) {
            long start = System.currentTimeMillis() + video.getLong("startsInMinutes") * 60000;
            item.put("plannedStart", iso(new Date(start))).put("isLive", start <= System.currentTimeMillis())
                    .put("clientActionText", start <= System.currentTimeMillis() ? "Join now" : "Watch");
        }
        return item;
    }

    private JSONObject tagItem(String tagId) throws JSONException {
        JSONObject tag = tags.get(tagId);
        return new JSONObject().put("streamId", tagId).put("title", tag.getString("title"))
                .put("image", new JSONObject().put("high", tag.optString("image")))
                .put("url", LINK + "tag/" + tagId + "?shopFrontId=" + seed.getJSONObject("filters").getString("shopFrontId"));
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A seeded widget with its items (videos, or tags for tag_ types) filled in. */
    private JSONObject widget(JSONObject seeded) throws JSONException {
        JSONObject widget = new JSONObject(seeded.toString());
        JSONArray items = new JSONArray();
        JSONArray ids = seeded.optJSONArray("items");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            items.put(seeded.getString("type").startsWith("tag_") ? tagItem(ids.getString(i)) : item(videos.get(ids.getString(i))));
        }
        return widget.put("items", items);
    }

    private Object shopFront(StubServer.Req req) throws JSONException {
        if (!known(req.path(1))) return notFound();
        JSONObject shopFront = new JSONObject(seed.getJSONObject("shopfronts").getJSONObject(req.path(1)).toString());
        JSONArray widgets = new JSONArray();
        JSONArray seeded = shopFront.getJSONArray("widgets");
        for (int i = 0; i < seeded.length(); i++) widgets.put(widget(seeded.getJSONObject(i)));
        return shopFront.put("widgets", widgets);
    }

    private Object myLibrary(StubServer.Req req) throws JSONException {
        if (!known(req.path(1))) return notFound();
        JSONArray widgets = new JSONArray();
        addLibraryWidget(widgets, req, "workoutsEnabled", "Completed workouts", "completed_workouts", viewed(req, "completed"));
        addLibraryWidget(widgets, req, "recentlyViewedEnabled", "Recently viewed", "recently_viewed", viewed(req, "recent"));
        addLibraryWidget(widgets, req, "favouritesEnabled", "Favourites", "fav", favouriteItems(req));
        return new JSONObject().put("widgets", widgets);
    }

    private void addLibraryWidget(JSONArray widgets, StubServer.Req req, String flag, String title, String link, List<JSONObject> items) throws JSONException {
        if (!"true".equals(req.query(flag)) || items.isEmpty()) return;
        widgets.put(new JSONObject().put("type", "video_strip").put("size", "MEDIUM").put("captionType", "INLINE")
                .put("header", new JSONObject().put("title", title).put("viewAllLabel", "View all").put("viewAllUrl", LINK + link))
                .put("items", new JSONArray(items)));
    }

    private Object collection(StubServer.Req req) throws JSONException {
        JSONObject collection = seed.getJSONObject("collections").optJSONObject(req.path(1));
        return collection == null ? notFound() : widget(collection);
    }

    /** The live streams of a collection planned between startTime and endTime. */
    private Object liveStreams(StubServer.Req req) throws Exception {
        JSONObject collection = seed.getJSONObject("collections").optJSONObject(req.path(1));
        if (collection == null) return notFound();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // the range is read as ISO-8601 instants, which take ASCII digits only
        Date from = Date.from(Instant.parse(req.query("startTime"))), to = Date.from(Instant.parse(req.query("endTime")));
        JSONObject widget = widget(collection);
        JSONArray items = widget.getJSONArray("items"), inRange = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String start = items.getJSONObject(i).optString("plannedStart", null);
            if (start == null) continue;
            Date date = format.parse(start);
            if (!date.before(from) && !date.after(to)) inRange.put(items.getJSONObject(i));
        }
        return widget.put("items", inRange);
    }

    private Object tag(StubServer.Req req) throws JSONException {
        JSONObject tag = tags.get(req.path(1));
        if (tag == null) return notFound();
        JSONArray items = new JSONArray();
        for (JSONObject video : videos.values()) {
            if (hasTag(video, req.path(1))) items.put(item(video));
        }
        return new JSONObject().put("id", req.path(1)).put("tagGroupId", tag.getString("groupId")).put("title", tag.getString("title"))
                .put("subTitle", tag.optString("subTitle")).put("description", tag.optString("description"))
                .put("image", new JSONObject().put("high", tag.optString("image"))).put("items", items);
    }

    private static boolean hasTag(JSONObject video, String tagId) throws JSONException {
        JSONArray videoTags = video.getJSONArray("tags");
        for (int i = 0; i < videoTags.length(); i++) if (videoTags.getString(i).equals(tagId)) return true;
        return false;
    }

    /** The videos that carry, for each tag group named in the body, one of the tags listed for it. */
    private Object filter(StubServer.Req req) throws JSONException {
        if (!known(req.path(1))) return notFound();
        JSONArray data = new JSONArray();
        for (JSONObject video : videos.values()) {
            boolean matches = true;
            for (java.util.Iterator<String> keys = req.body.keys(); keys.hasNext(); ) {
                JSONArray wanted = req.body.optJSONArray(keys.next());
                if (wanted == null) continue;
                boolean any = false;
                for (int i = 0; i < wanted.length(); i++) any |= hasTag(video, wanted.getString(i));
                matches &= any;
            }
            if (matches) data.put(item(video).put("posterImage", new JSONObject().put("high", video.optString("image"))));
        }
        return new JSONObject().put("data", data);
    }

    /** A member's recent or completed list; completed starts from the seeded sessions. */
    private List<JSONObject> viewed(StubServer.Req req, String list) throws JSONException {
        String key = list + ":" + member(req);
        if (!viewed.containsKey(key)) {
            List<JSONObject> items = new ArrayList<>();
            JSONArray sessions = list.equals("completed") ? seed.getJSONArray("completed") : new JSONArray();
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                items.add(item(videos.get(session.getString("videoId")))
                        .put("sessionStart", iso(new Date(System.currentTimeMillis() - session.getLong("hoursAgo") * 3600000))));
            }
            viewed.put(key, items);
        }
        return viewed.get(key);
    }

    private List<JSONObject> favouriteItems(StubServer.Req req) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (String id : favourites.computeIfAbsent(member(req), k -> new ArrayList<>())) items.add(item(videos.get(id)));
        return items;
    }

    private Object favouriteList(StubServer.Req req) throws JSONException {
        return page(favouriteItems(req), req.query("page"));
    }

    private static JSONObject page(List<JSONObject> items, String pageNo) throws JSONException {
        int page = pageNo == null ? 1 : Integer.parseInt(pageNo);
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return new JSONObject().put("data", new JSONArray(items.subList(from, Math.min(items.size(), from + PAGE_SIZE))));
    }

    private Object setFavourite(StubServer.Req req, String videoId, boolean favourite) throws JSONException {
        if (!videos.containsKey(videoId)) return notFound();
        List<String> list = favourites.computeIfAbsent(member(req), k -> new ArrayList<>());
        list.remove(videoId);
        if (favourite) list.add(0, videoId);
        return new JSONObject().put("isFavourite", favourite);
    }

    /** A stream's details; with autoplay=1 (the player) it is recorded as viewed, newest first. */
    private Object stream(StubServer.Req req) throws JSONException {
        JSONObject video = videos.get(req.path(1));
        if (video == null) return notFound();
        JSONObject stream = new JSONObject().put("id", video.getString("id")).put("title", video.getString("title"))
                .put("description", video.optString("description")).put("subText", video.optString("trainer"))
                .put("duration", video.optInt("duration")).put("posterImage", new JSONObject().put("high", video.optString("image")))
                .put("isFavourite", favourites.computeIfAbsent(member(req), k -> new ArrayList<>()).contains(video.getString("id")))
                .put("type", video.has("startsInMinutes") ? "LIVE" : "VOD").put("status", "READY")
                .put("videoUrl", video.getString("videoUrl"));
        if (video.has("previewConfig")) stream.put("previewConfig", video.getJSONObject("previewConfig"));
        JSONArray streamTags = new JSONArray();
        for (int i = 0; i < video.getJSONArray("tags").length(); i++) {
            JSONObject tag = tags.get(video.getJSONArray("tags").getString(i));
            streamTags.put(new JSONObject().put("id", tag.getString("id")).put("title", tag.getString("title")));
        }
        stream.put("tags", streamTags);
        if ("1".equals(req.query("autoplay"))) {
            List<JSONObject> recent = viewed(req, "recent");
            recent.removeIf(item -> item.optString("streamId").equals(req.path(1)));
            recent.add(0, item(video).put("sessionStart", iso(new Date())));
        }
        return stream;
    }
}
