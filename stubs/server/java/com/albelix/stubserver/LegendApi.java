package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Legend booking API ("/legend"): members sign in for a token, the class timetable in pages, booking and
 * cancelling a place, and the member's bookings. Also the SL partner-profile and profile-sync calls of a sign-in.
 */
class LegendApi {

    private final Map<String, JSONObject> membersByName = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final List<JSONObject> classes = new ArrayList<>();
    private final List<JSONObject> slots = new ArrayList<>();
    private final Map<String, Set<String>> bookings = new HashMap<>();
    private final JSONObject seed;

    LegendApi(StubServer server) throws IOException, JSONException {
        seed = server.seed("legend");
        JSONArray members = seed.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            membersByName.put(members.getJSONObject(i).getString("username"), members.getJSONObject(i));
        }
        JSONArray seeded = seed.getJSONArray("classes");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject c = seeded.getJSONObject(i);
            ZonedDateTime start = ZonedDateTime.of(LocalDate.now().plusDays(c.getInt("dayOffset")),
                    LocalTime.parse(c.getString("time")), ZoneId.systemDefault());
            c.put("startTime", start.toInstant().toString()).put("endTime", start.plusMinutes(c.getInt("minutes")).toInstant().toString());
            c.put("taken", c.optInt("taken"));
            classes.add(c);
        }
        JSONArray activities = seed.getJSONArray("activities");
        JSONArray times = seed.getJSONArray("slotTimes");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject a = activities.getJSONObject(i);
            for (int day = 0; day < 7; day++) {
                for (int t = 0; t < times.length(); t++) {
                    ZonedDateTime start = ZonedDateTime.of(LocalDate.now().plusDays(day), LocalTime.parse(times.getString(t)), ZoneId.systemDefault());
                    slots.add(new JSONObject().put("id", a.getString("identifier") + "-" + day + "-" + t).put("title", a.getString("name"))
                            .put("identifier", a.getString("identifier")).put("siteId", a.getString("siteId"))
                            .put("startTime", start.toInstant().toString())
                            .put("endTime", start.plusMinutes(seed.getInt("slotMinutes")).toInstant().toString())
                            .put("capacity", a.getInt("capacity")).put("taken", 0));
                }
            }
        }
        server.route("POST", "/legend/activities", req -> new JSONObject().put("sites", seed.getJSONArray("sites"))
                .put("types", seed.getJSONArray("types")).put("activities", activities));
        server.route("POST", "/legend/activities/slots", this::slotList);
        server.route("POST", "/legend/token", this::token);
        server.route("GET", "/legend/classes", this::classList);
        server.route("GET", "/legend/bookings", req -> {
            String member = member(req);
            if (member == null) return unauthorised();
            JSONArray list = new JSONArray();
            for (JSONObject c : classes) if (booked(member, c)) list.put(item(c, member));
            for (JSONObject c : slots) if (booked(member, c)) list.put(item(c, member));
            return new JSONObject().put("list", list);
        });
        server.route("POST", "/legend/bookings", req -> change(req, false));
        server.route("POST", "/legend/bookings/cancel", req -> change(req, true));
        server.route("POST", "/sl/partner/([^/]+)/profile", req -> {
            JSONObject m = membersByName.get(req.body.optString("username"));
            if (m == null || !m.getString("password").equals(req.body.optString("password"))) {
                return SlApi.error(401, "INVALID_LOGIN", "Sign-in failed", "No such member.");
            }
            return new JSONObject().put("profile", new JSONObject().put("externalId", m.getString("contactIdentifier"))
                    .put("firstName", m.getString("firstName")).put("lastName", m.getString("lastName")).put("email", m.getString("username")));
        });
        server.route("POST", "/sl/user/sync/([^/]+)", req -> req.body.has("partnerProfile")
                ? new JSONObject().put("id", req.path(1)) : SlApi.error(400, "BAD_REQUEST", "Sync failed", "No profile."));
        server.route("POST", "/AppLogin/log", req -> new JSONObject().put("data", "OK"));
    }

    private Object token(StubServer.Req req) throws JSONException {
        JSONObject m = membersByName.get(req.body.optString("username"));
        if (m == null || !m.getString("password").equals(req.body.optString("password"))) {
            return StubServer.Reply.json(401, new JSONObject().put("title", "Sign-in failed")
                    .put("message", "The e-mail address or password is not correct."));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, m);
        return new JSONObject().put("accessToken", token).put("expiresIn", 3600)
                .put("username", m.getString("username")).put("ContactIdentifier", m.getString("contactIdentifier"));
    }

    private String member(StubServer.Req req) throws JSONException {
        String auth = req.header("Authorization");
        JSONObject m = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        return m == null ? null : m.getString("contactIdentifier");
    }

    private boolean booked(String member, JSONObject c) throws JSONException {
        return member != null && bookings.getOrDefault(member, Set.of()).contains(c.getString("id"));
    }

    private JSONObject item(JSONObject c, String member) throws JSONException {
        return new JSONObject(c.toString()).put("spacesAvailable", c.getInt("capacity") - c.getInt("taken"))
                .put("booked", booked(member, c));
    }

    private JSONObject memberRecord(String contactIdentifier) throws JSONException {
        for (JSONObject m : membersByName.values()) if (m.getString("contactIdentifier").equals(contactIdentifier)) return m;
        return null;
    }

    private Object slotList(StubServer.Req req) throws JSONException {
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
        Instant from = ZonedDateTime.parse(req.body.getString("dateFrom"), format).toInstant();
        Instant end = ZonedDateTime.parse(req.body.getString("dateEnd"), format).toInstant();
        int size = req.body.getInt("pageSize");
        int page = req.body.getInt("pageNo");
        String member = member(req);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : slots) {
            Instant start = Instant.parse(c.getString("startTime"));
            if (contains(req.body.getJSONArray("locationIds"), c.getString("siteId"))
                    && contains(req.body.getJSONArray("activityIds"), c.getString("identifier"))
                    && !start.isBefore(from) && !start.isAfter(end)) found.add(c);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.put(item(found.get(i), member));
        if (list.length() == 0) {
            return StubServer.Reply.json(404, new JSONObject().put("title", "No times left")
                    .put("message", "There are no more times to book on this day."));
        }
        return new JSONObject().put("slots", list).put("totalRecords", found.size()).put("currentPage", page);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (value.equals(array.getString(i))) return true;
        return false;
    }

    private Object classList(StubServer.Req req) throws JSONException {
        Instant from = Instant.parse(req.query("dateFrom"));
        Instant end = Instant.parse(req.query("dateEnd"));
        int size = Integer.parseInt(req.query("pageSize"));
        int page = Integer.parseInt(req.query("pageNo"));
        String member = member(req);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : classes) {
            Instant start = Instant.parse(c.getString("startTime"));
            if (!start.isBefore(from) && !start.isAfter(end)) found.add(c);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) list.put(item(found.get(i), member));
        return new JSONObject().put("list", list).put("totalRecords", found.size());
    }

    private Object change(StubServer.Req req, boolean cancel) throws JSONException {
        String member = member(req);
        if (member == null) return unauthorised();
        JSONObject c = null;
        String id = req.body.optString("slotId", req.body.optString("classId"));
        for (JSONObject each : classes) if (each.getString("id").equals(id)) c = each;
        for (JSONObject each : slots) if (each.getString("id").equals(id)) c = each;
        JSONObject strikes = memberRecord(member).optJSONObject("strikes");
        if (!cancel && strikes != null && strikes.getBoolean("currentlyBanned")) {
            return StubServer.Reply.json(403, new JSONObject().put("title", "Booking paused")
                    .put("message", strikes.getString("userMessage")).put("strikes", strikes));
        }
        if (c == null) return StubServer.Reply.json(404, new JSONObject().put("title", "Not found").put("message", "No such class."));
        Set<String> held = bookings.computeIfAbsent(member, k -> new HashSet<>());
        if (cancel) {
            if (!held.remove(c.getString("id"))) return conflict("You have no booking for this class.");
            c.put("taken", c.getInt("taken") - 1);
        } else {
            if (held.contains(c.getString("id"))) return conflict("You have already booked this class.");
            if (c.getInt("taken") >= c.getInt("capacity")) return conflict("This class is full.");
            held.add(c.getString("id"));
            c.put("taken", c.getInt("taken") + 1);
        }
        return new JSONObject().put("item", item(c, member));
    }

    private static StubServer.Reply conflict(String message) throws JSONException {
        return StubServer.Reply.json(409, new JSONObject().put("title", "Booking failed").put("message", message));
    }

    private static StubServer.Reply unauthorised() throws JSONException {
        return StubServer.Reply.json(401, new JSONObject().put("title", "Please sign in").put("message", "Your session has ended."));
    }
}
