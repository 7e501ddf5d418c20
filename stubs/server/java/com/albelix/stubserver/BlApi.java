package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The BL class booking API at url()/bl: members sign in with e-mail and password for a token; class
 * sessions (times relative to today) have places; a booking takes a place, or a waiting-list place
 * when the class is full, and a cancel frees it for the first on the waiting list. Members whose
 * access is withdrawn (a ban after strikes) cannot book. Every call needs the API key (header apikey).
 */
class BlApi {

    private final String apiKey;
    private final Map<Integer, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final List<JSONObject> bookings = new ArrayList<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();

    BlApi(StubServer server) throws IOException, JSONException {
        JSONObject seed = server.seed("bl");
        apiKey = seed.getString("apiKey");
        long day = 24L * 3600 * 1000, today = System.currentTimeMillis() / day * day;
        for (JSONObject m : list(seed.getJSONArray("members"))) members.put(m.getInt("UserId"), m);
        for (JSONObject s : list(seed.getJSONArray("sessions"))) {
            long start = today + s.getInt("day") * day + s.getInt("hour") * 3600_000L;
            s.put("start", start).put("end", start + s.getInt("minutes") * 60_000L);
            sessions.put(s.getString("InstanceID"), s);
        }
        bookings.addAll(list(seed.getJSONArray("bookings")));
        server.route("GET", "/bl/auth", req -> guard(req, false, m -> auth(req)));
        server.route("GET", "/bl/profile", req -> guard(req, true, m -> userDoc(m)));
        server.route("POST", "/bl/classes", req -> guard(req, false, m -> sessionList(m, upcoming())));
        server.route("GET", "/bl/classes/([^/]+)", req -> guard(req, false, m -> sessions.containsKey(req.path(1))
                ? new JSONObject().put("data", session(sessions.get(req.path(1)), m))
                : StubServer.Reply.json(404, error("NOT_FOUND", "Class not found", "This class is no longer on the timetable."))));
        server.route("POST", "/bl/book", req -> guard(req, true, m -> book(m, req.body.getJSONObject("data"))));
        server.route("POST", "/bl/cancel", req -> guard(req, true, m -> cancel(m, req.body.getJSONObject("data"))));
        server.route("GET", "/bl/mybookings", req -> guard(req, true, m -> myBookings(m, "1".equals(req.query("showHistory")))));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    interface MemberHandler {
        Object handle(JSONObject member) throws Exception;
    }

    /** Checks the API key and the member's token (refused with 401 when required and unknown). */
    private Object guard(StubServer.Req req, boolean memberRequired, MemberHandler handler) throws Exception {
        if (!apiKey.equals(req.header("apikey"))) {
            return StubServer.Reply.json(403, error("INVALID_API_KEY", "Access denied", "The API key is not valid."));
        }
        Integer id = tokens.get(String.valueOf(req.header("token")));
        if (memberRequired && id == null) {
            return StubServer.Reply.json(401, error("INVALID_TOKEN", "Session expired", "Please sign in again."));
        }
        return handler.handle(id == null ? null : members.get(id));
    }

    private static JSONObject error(String code, String title, String description) throws JSONException {
        return new JSONObject().put("Success", false).put("ErrorCode", code).put("ErrorTitle", title).put("ErrorDescription", description);
    }

    private JSONObject auth(StubServer.Req req) throws JSONException {
        for (JSONObject m : members.values()) {
            if (m.getString("Email").equalsIgnoreCase(req.query("email")) && m.getString("Password").equals(req.query("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, m.getInt("UserId"));
                JSONObject doc = userDoc(m);
                doc.getJSONObject("User").put("Token", token);
                return doc;
            }
        }
        return error("INVALID_LOGIN", "Sign-in failed", "The e-mail address or password is not correct.");
    }

    private JSONObject userDoc(JSONObject m) throws JSONException {
        JSONObject user = new JSONObject().put("UserId", m.getInt("UserId"))
                .put("Identity", new JSONObject().put("FirstName", m.getString("FirstName"))
                        .put("LastName", m.getString("LastName")).put("Swipe", m.getString("Swipe")))
                .put("AccessStatus", new JSONObject().put("Allowed", m.getBoolean("Allowed"))
                        .put("AccessToClubIds", m.getJSONArray("AccessToClubIds")))
                .put("Strikes", m.getString("Strikes")).put("BlockOnStrikeCount", m.getString("BlockOnStrikeCount"));
        if (m.has("BannedUntilDays")) {
            user.put("BannedUntil", new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(System.currentTimeMillis() + m.getInt("BannedUntilDays") * 24L * 3600_000)));
        }
        return new JSONObject().put("Success", true).put("User", user);
    }

    private List<JSONObject> bookingsOf(String instanceId, String status) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject b : bookings) {
            if (b.getString("InstanceID").equals(instanceId) && b.getString("Status").equals(status)) result.add(b);
        }
        return result;
    }

    private JSONObject bookingOf(JSONObject member, String instanceId) throws JSONException {
        for (JSONObject b : bookings) {
            if (member != null && b.getInt("UserId") == member.getInt("UserId") && b.getString("InstanceID").equals(instanceId)) return b;
        }
        return null;
    }

    private JSONObject session(JSONObject s, JSONObject member) throws JSONException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = s.getString("InstanceID");
        List<JSONObject> waiting = bookingsOf(id, "BookedOnWaitingList");
        int booked = bookingsOf(id, "Booked").size();
        JSONObject mine = bookingOf(member, id);
        boolean future = s.getLong("start") > System.currentTimeMillis();
        boolean open = booked < s.getInt("Capacity") || s.getBoolean("WaitingListEnabled");
        String status = mine == null ? "Available" : mine.getString("Status");
        JSONObject json = new JSONObject();
        for (String key : new String[]{"InstanceID", "TimeslotID", "ActivityName", "ActivityID", "ActivityDescription",
                "StaffName", "ClubName", "ClubID", "ClubTimezone", "Capacity", "WaitingListEnabled", "PaymentRequired"}) {
            json.put(key, s.get(key));
        }
        if (s.has("Price")) json.put("Price", s.getString("Price"));
        return json.put("StartTimeUTC", utc.format(new Date(s.getLong("start"))))
                .put("EndTimeUTC", utc.format(new Date(s.getLong("end"))))
                .put("NumberOfBookings", booked).put("NumberOnWaitingList", waiting.size())
                .put("NumberOfReservations", mine == null ? 0 : waiting.indexOf(mine) + 1)
                .put("ShowBook", future && mine == null && open).put("ShowCancel", future && mine != null)
                .put("ShowPay", false).put("UserBookingStatus", status)
                .put("UserBookingStatusMsg", mine == null ? "" : "Booked".equals(status) ? "You are booked on this class."
                        : "You are on the waiting list.")
                .put("UserBookingId", mine == null ? JSONObject.NULL : mine.getString("BookingId"));
    }

    private JSONObject sessionList(JSONObject member, Iterable<JSONObject> list) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject s : list) result.put(session(s, member));
        return new JSONObject().put("Success", true).put("Sessions", result);
    }

    private List<JSONObject> upcoming() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : sessions.values()) if (s.getLong("start") > System.currentTimeMillis()) list.add(s);
        return list;
    }

    private JSONObject book(JSONObject member, JSONObject data) throws JSONException {
        JSONObject s = sessions.get(data.optString("InstanceID"));
        if (s == null) return error("NOT_FOUND", "Class not found", "This class is no longer on the timetable.");
        if (!member.getBoolean("Allowed") || !member.getJSONArray("AccessToClubIds").toString().contains(s.getString("ClubID"))) {
            return error("NOT_ALLOWED", "Booking not possible", "Your account may not book classes at this club.");
        }
        if (bookingOf(member, s.getString("InstanceID")) != null) {
            return error("ALREADY_BOOKED", "Already booked", "You already have a booking for this class.");
        }
        String status;
        if (bookingsOf(s.getString("InstanceID"), "Booked").size() < s.getInt("Capacity")) status = "Booked";
        else if (s.getBoolean("WaitingListEnabled")) status = "BookedOnWaitingList";
        else return error("CLASS_FULL", "Class full", "There are no places left on this class.");
        String bookingId = "b" + UUID.randomUUID();
        bookings.add(new JSONObject().put("BookingId", bookingId).put("InstanceID", s.getString("InstanceID"))
                .put("UserId", member.getInt("UserId")).put("Status", status));
        boolean booked = "Booked".equals(status);
        return new JSONObject().put("Success", true).put("BookingId", bookingId).put("Status", status)
                .put("statusTitle", booked ? "Booked" : "On the waiting list")
                .put("statusMsg", booked ? "You are booked on " + s.getString("ActivityName") + "."
                        : "The class is full: you are on its waiting list.")
                .put("PaymentRequired", booked && s.getBoolean("PaymentRequired"));
    }

    private JSONObject cancel(JSONObject member, JSONObject data) throws JSONException {
        for (JSONObject b : bookings) {
            if (b.getString("BookingId").equals(data.optString("BookingId")) && b.getInt("UserId") == member.getInt("UserId")) {
                bookings.remove(b);
                List<JSONObject> waiting = bookingsOf(b.getString("InstanceID"), "BookedOnWaitingList");
                if ("Booked".equals(b.getString("Status")) && !waiting.isEmpty()) waiting.get(0).put("Status", "Booked");
                return new JSONObject().put("Success", true).put("statusTitle", "Cancelled")
                        .put("statusMsg", "Your booking is cancelled.");
            }
        }
        return error("NOT_FOUND", "Booking not found", "There is no such booking to cancel.");
    }

    private JSONObject myBookings(JSONObject member, boolean history) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : sessions.values()) {
            boolean past = s.getLong("start") <= System.currentTimeMillis();
            if (past == history && bookingOf(member, s.getString("InstanceID")) != null) list.add(s);
        }
        list.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
        return sessionList(member, list);
    }
}
