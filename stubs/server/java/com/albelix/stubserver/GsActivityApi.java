package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The GS activity API at url()/gs/api/activity: activities per type and site, bookable items with
 * daily slots that hold a number of places, bookings per member (a booking takes a place, a
 * cancel frees it) and favourite activities per member. Members sign in as in {@link GsApi}.
 */
class GsActivityApi {

    private final GsApi gs;
    private final JSONObject seed;
    private final Map<String, JSONObject> activities = new LinkedHashMap<>();
    private final Map<String, JSONObject> sites = new LinkedHashMap<>();
    private final Map<String, Integer> taken = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> bookings = new LinkedHashMap<>();
    private final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    private int nextBookingRef = 7001;

    GsActivityApi(StubServer server, GsApi gs) throws IOException, JSONException {
        this.gs = gs;
        seed = server.seed("gs-activity");
        for (JSONObject type : GsApi.list(seed.getJSONArray("types")))
            for (JSONObject site : GsApi.list(type.getJSONArray("sites")))
                for (JSONObject act : GsApi.list(site.getJSONArray("acts"))) {
                    activities.put(act.getString("id"), act);
                    sites.put(act.getString("id"), site);
                }
        server.route("GET", "/gs/api/activity/list", req -> doc("ACTIVITY_LIST").put("types", seed.getJSONArray("types")));
        server.route("GET", "/gs/api/activity/info", this::info);
        server.route("GET", "/gs/api/activity/availability", this::availability);
        server.route("GET", "/gs/api/activity/book", this::book);
        server.route("GET", "/gs/api/activity/bookings", this::bookingList);
        server.route("GET", "/gs/api/activity/cancel", this::cancel);
        server.route("GET", "/gs/api/activity/favourites", this::favouriteList);
        server.route("GET", "/gs/api/activity/favourite", this::favourite);
    }

    private static JSONObject doc(String type) throws JSONException {
        return new JSONObject().put("apiVer", "1.0").put("responseDocType", type);
    }

    private static JSONObject error(String code, String title, String description) throws JSONException {
        return doc("ERROR_RESPONSE").put("errorCode", code).put("errorTitle", title).put("errorDescription", description);
    }

    private Object info(StubServer.Req req) throws JSONException {
        JSONObject act = activities.get(String.valueOf(req.query("activityId")));
        if (act == null) return error("NOT_FOUND", "Not found", "There is no such activity.");
        return doc("ACTIVITY_INFO").put("activity", act);
    }

    private JSONObject item(JSONObject act, String itemId) throws JSONException {
        for (JSONObject item : GsApi.list(act.getJSONArray("bookableItems")))
            if (item.getString("id").equals(itemId)) return item;
        return null;
    }

    /** Slots of every bookable item of the activity that start in [fromUTC, toUTC), one per seeded hour and day. */
    private Object availability(StubServer.Req req) throws JSONException {
        JSONObject act = activities.get(String.valueOf(req.query("activityId")));
        if (act == null) return error("NOT_FOUND", "Not found", "There is no such activity.");
        long from = Long.parseLong(req.query("fromUTC")), to = Long.parseLong(req.query("toUTC"));
        ZoneId zone = ZoneId.of(sites.get(act.getString("id")).getString("timeZone"));
        LocalDate today = LocalDate.now(zone);
        long end = today.plusDays(seed.getInt("days")).atStartOfDay(zone).toEpochSecond();
        JSONArray items = new JSONArray();
        for (JSONObject item : GsApi.list(act.getJSONArray("bookableItems"))) {
            JSONArray slots = new JSONArray();
            for (int d = 0; d < seed.getInt("days"); d++) {
                JSONArray hours = item.getJSONArray("hours");
                for (int h = 0; h < hours.length(); h++) {
                    long start = today.plusDays(d).atTime(hours.getInt(h), 0).atZone(zone).toEpochSecond();
                    if (start < from || start >= to) continue;
                    String id = item.getString("id") + "-" + start;
                    slots.put(new JSONObject().put("id", id).put("startUTC", start).put("price", item.getDouble("price"))
                            .put("spaces", item.getInt("places") - taken.getOrDefault(id, 0)));
                }
            }
            items.put(new JSONObject().put("id", item.getString("id")).put("name", item.getString("name")).put("slots", slots));
        }
        return doc("AVAILABILITY").put("bookableItems", items).put("isLastRecord", to >= end);
    }

    private Object book(StubServer.Req req) throws JSONException {
        JSONObject member = gs.member(req);
        if (member == null) return GsApi.invalidLogin();
        JSONObject act = activities.get(String.valueOf(req.query("activityId")));
        String slotId = String.valueOf(req.query("slotId"));
        JSONObject item = act == null ? null : item(act, String.valueOf(req.query("bookableItemId")));
        if (item == null || !slotId.startsWith(item.getString("id") + "-"))
            return error("NOT_FOUND", "Not found", "There is no such slot.");
        if (taken.getOrDefault(slotId, 0) >= item.getInt("places"))
            return error("SLOT_FULL", "Slot full", "Someone has just taken the last place in this slot.");
        taken.merge(slotId, 1, Integer::sum);
        int ref = nextBookingRef++;
        long start = Long.parseLong(slotId.substring(item.getString("id").length() + 1));
        bookings.put(ref, new JSONObject().put("bookingRef", ref).put("memberId", member.getString("id")).put("slotId", slotId)
                .put("status", "Booked").put("activity", new JSONObject(act.toString()).put("startUTC", start)
                        .put("resourceName", item.getString("name")).put("site", sites.get(act.getString("id")))));
        return doc("BOOKING_SUCCESS").put("bookingRef", ref).put("paymentRequired", false)
                .put("successTitle", "Booked").put("successDescription", item.getString("name") + " is booked for you.");
    }

    private Object bookingList(StubServer.Req req) throws JSONException {
        JSONObject member = gs.member(req);
        if (member == null) return GsApi.invalidLogin();
        JSONArray list = new JSONArray();
        for (JSONObject b : bookings.values()) if (b.getString("memberId").equals(member.getString("id"))) list.put(b);
        return doc("BOOKING_LIST").put("bookings", list);
    }

    private Object cancel(StubServer.Req req) throws JSONException {
        JSONObject member = gs.member(req);
        if (member == null) return GsApi.invalidLogin();
        JSONObject b = bookings.get(Integer.valueOf(String.valueOf(req.query("bookingRef"))));
        if (b == null || !b.getString("memberId").equals(member.getString("id")))
            return error("NOT_FOUND", "Not found", "There is no such booking.");
        bookings.remove(b.getInt("bookingRef"));
        taken.merge(b.getString("slotId"), -1, Integer::sum);
        return doc("CANCEL_SUCCESS").put("bookingRef", b.getInt("bookingRef"));
    }

    private Object favouriteList(StubServer.Req req) throws JSONException {
        JSONObject member = gs.member(req);
        if (member == null) return GsApi.invalidLogin();
        return doc("FAVOURITES").put("activityIds", new JSONArray(favourites.getOrDefault(member.getString("id"), Set.of())));
    }

    /** Marks the activity as a favourite of the member, or unmarks it when it is one. */
    private Object favourite(StubServer.Req req) throws JSONException {
        JSONObject member = gs.member(req);
        if (member == null) return GsApi.invalidLogin();
        Set<String> ids = favourites.computeIfAbsent(member.getString("id"), k -> new LinkedHashSet<>());
        String id = String.valueOf(req.query("activityId"));
        if (!ids.remove(id)) ids.add(id);
        return doc("FAVOURITES").put("activityIds", new JSONArray(ids));
    }
}
