package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MF class booking part of the SL API: a timetable of events per club (seed mf.json, days
 * counted from today) with places, reservations per member and a waiting list. Booking takes a
 * place or joins the waiting list when the class is full; cancelling frees the place and moves the
 * first on the waiting list up; attendance is recorded once; a paid class is booked by its payment.
 */
class MfApi {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private final StubServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    //reservations by id: id, eventId, memberId, status (BOOKED | BOOKED_WAITLIST), attended, spotId
    private final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    private int nextReservation = 1;

    MfApi(StubServer server) throws java.io.IOException, JSONException {
        this.server = server;
        seed = server.seed("mf");
        ZoneId zone = ZoneId.of(seed.getString("timeZone"));
        JSONArray list = seed.getJSONArray("events");
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = list.getJSONObject(i);
            ZonedDateTime start = LocalDate.now(zone).plusDays(event.getInt("day"))
                    .atTime(LocalTime.parse(event.getString("time"))).atZone(zone);
            event.put("start", ISO.format(start)).put("end", ISO.format(start.plusMinutes(event.getInt("durationMinutes"))));
            events.put(event.getString("id"), event);
            JSONArray bookedBy = event.getJSONArray("bookedBy");
            for (int j = 0; j < bookedBy.length(); j++) reserve(event, bookedBy.getString(j), "BOOKED", null);
        }
        server.route("POST", "/sl/events", this::schedule);
        server.route("GET", "/sl/events", this::schedule);
        server.route("GET", "/sl/events/([^/]+)", this::event);
        server.route("POST", "/sl/events/recordAttendance", this::recordAttendance);
        server.route("POST", "/sl/events/([^/]+)/reservations", this::book);
        server.route("POST", "/sl/events/([^/]+)/payment", this::payment);
        server.route("GET", "/sl/events/([^/]+)/spots", this::spots);
        server.route("POST", "/sl/transaction", this::transaction);
        server.route("DELETE", "/sl/user/([^/]+)/reservations/([^/]+)", this::cancel);
        server.route("GET", "/sl/user/([^/]+)/reservations", this::myBookings);
    }

    private JSONObject reserve(JSONObject event, String memberId, String status, String spotId) throws JSONException {
        String id = "r-" + nextReservation++;
        JSONObject reservation = new JSONObject().put("id", id).put("eventId", event.getString("id"))
                .put("memberId", memberId).put("status", status).put("attended", false).putOpt("spotId", spotId);
        reservations.put(id, reservation);
        return reservation;
    }

    private List<JSONObject> held(String eventId, String status) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject r : reservations.values()) {
            if (r.getString("eventId").equals(eventId) && (status == null || r.getString("status").equals(status))) result.add(r);
        }
        return result;
    }

    private JSONObject heldBy(String eventId, String memberId) throws JSONException {
        for (JSONObject r : held(eventId, null)) if (r.getString("memberId").equals(memberId)) return r;
        return null;
    }

    private static StubServer.Reply refuse(int status, String title, String message) throws JSONException {
        return StubServer.Reply.json(status, new JSONObject().put("title", title).put("message", message));
    }

    private static JSONObject button(String title, String path, String method, JSONObject body) throws JSONException {
        return new JSONObject().put("title", title).put("path", path).put("method", method).putOpt("body", body);
    }

    /** The event as MFScheduleItem reads it, seen by the member (status, reservation, actions). */
    private JSONObject eventJson(JSONObject e, String memberId, String selectedSpot) throws JSONException {
        String id = e.getString("id");
        int capacity = e.getInt("capacity"), attendees = held(id, "BOOKED").size();
        int waiting = held(id, "BOOKED_WAITLIST").size(), waitCap = e.getInt("waitingListCapacity");
        JSONObject mine = memberId != null ? heldBy(id, memberId) : null;
        String status = mine != null ? mine.getString("status") : "AVAILABLE";
        JSONArray actions = new JSONArray();
        if (mine != null) {
            actions.put("CANCEL");
        } else if (e.has("price")) {
            actions.put(button("Pay and book", "/events/" + id + "/payment", "post", null));
        } else if (e.has("spots") && attendees < capacity) {
            actions.put(selectedSpot == null ? button("Choose a spot", "/events/" + id + "/spots", "get", null)
                    : button("Book spot " + selectedSpot, "/events/" + id + "/reservations", "post", new JSONObject().put("spotId", selectedSpot)));
        } else if (attendees < capacity) {
            actions.put("BOOK");
        } else if (waiting < waitCap) {
            actions.put(button("Join the waiting list", "/events/" + id + "/reservations", "post", null));
        }
        JSONObject availability = new JSONObject().put("capacity", capacity).put("attendees", attendees)
                .put("available", capacity - attendees).put("waitingList", waiting).put("waitingListCapacity", waitCap);
        JSONObject reservation = new JSONObject().put("enabled", true).put("availability", availability)
                .put("attended", mine != null && mine.getBoolean("attended"))
                .put("status", new JSONObject().put("status", status).put("msg", "").put("title", ""));
        if (mine != null) reservation.put("id", mine.getString("id"));
        JSONObject json = new JSONObject().put("id", id).put("eventId", id).put("start", e.getString("start"))
                .put("end", e.getString("end")).put("durationMinutes", e.getInt("durationMinutes"))
                .put("location", seed.getJSONObject("locations").getJSONObject(String.valueOf(e.getInt("clubId"))))
                .putOpt("subLocation", e.has("room") ? seed.getJSONObject("rooms").getJSONObject(e.getString("room")) : null)
                .put("typeDetail", new JSONObject().put("id", e.getString("typeId")).put("name", e.getString("name"))
                        .put("description", e.getString("description")))
                .put("type", new JSONObject().put("id", e.getString("typeId")).put("categories", new JSONArray()))
                .put("leader", new JSONObject().put("name", e.getString("leader")))
                .put("isWaitListEnabled", waitCap > 0).put("showWaitListDetail", true)
                .put("userStatus", status).put("reservation", reservation).put("allowedActions", actions);
        if (e.has("level")) json.put("level", new JSONObject().put("name", e.getString("level")));
        if (e.has("price")) json.put("offers", new JSONArray().put(new JSONObject().put("price", e.getDouble("price")).put("currency", e.getString("currency"))));
        if (mine != null && mine.has("spotId")) json.put("spotItem", new JSONObject().put("id", mine.getString("spotId")).put("label", mine.getString("spotId")));
        return json;
    }

    private static OffsetDateTime time(String text) {
        try {
            return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** POST: the club's events between dateFrom and dateTo (else the next untilMidnightInDays days) with the club's meta; GET: by includeTypes, across clubs, so without meta. */
    private Object schedule(StubServer.Req req) throws JSONException {
        JSONObject filter = req.body;
        for (Map.Entry<String, String> q : req.query.entrySet()) filter.put(q.getKey(), q.getValue());
        OffsetDateTime now = OffsetDateTime.now(), from = time(filter.optString("dateFrom"));
        OffsetDateTime to = time(filter.optString("dateTo"));
        if (from == null) from = now;
        if (to == null) to = now.plusDays(filter.optInt("untilMidnightInDays", 7));
        String clubId = req.header("clubId"), types = filter.optString("includeTypes", null);
        JSONArray result = new JSONArray();
        for (JSONObject e : events.values()) {
            OffsetDateTime start = time(e.getString("start"));
            if (start.isBefore(from) || start.isAfter(to)) continue;
            if (types == null && !String.valueOf(e.getInt("clubId")).equals(clubId)) continue;
            if (types != null && !types.contains(e.getString("typeId"))) continue;
            result.put(eventJson(e, req.header("userid"), null));
        }
        return new JSONObject().putOpt("meta", types == null ? new JSONObject().put("eventDetailsAvailable", true) : null).put("result", result);
    }

    private Object event(StubServer.Req req) throws JSONException {
        JSONObject e = events.get(req.path(1));
        if (e == null) return refuse(404, "Not found", "This class no longer exists.");
        return eventJson(e, req.header("userid"), req.query("selectedSpotId"));
    }

    private Object book(StubServer.Req req) throws JSONException {
        JSONObject e = events.get(req.path(1));
        String memberId = req.header("userid");
        if (memberId == null) return SlApi.notLoggedIn();
        if (e == null) return refuse(404, "Not found", "This class no longer exists.");
        if (heldBy(e.getString("id"), memberId) != null) return refuse(409, "Already booked", "You already hold a place on this class.");
        if (e.has("price")) return refuse(402, "Payment needed", "This class is booked by paying for it.");
        String spotId = req.body.optString("spotId", null);
        if (spotId != null) {
            for (JSONObject r : held(e.getString("id"), null)) {
                if (spotId.equals(r.optString("spotId"))) return refuse(409, "Spot taken", "Spot " + spotId + " is already taken.");
            }
        }
        String id = e.getString("id");
        String title, message;
        if (held(id, "BOOKED").size() < e.getInt("capacity")) {
            reserve(e, memberId, "BOOKED", spotId);
            title = "Booked";
            message = "You are booked on " + e.getString("name") + (spotId != null ? ", spot " + spotId : "") + ".";
        } else if (held(id, "BOOKED_WAITLIST").size() < e.getInt("waitingListCapacity")) {
            reserve(e, memberId, "BOOKED_WAITLIST", null);
            title = "On the waiting list";
            message = "The class is full: you are number " + held(id, "BOOKED_WAITLIST").size() + " on the waiting list.";
        } else {
            return refuse(409, "Class full", "There are no places or waiting list places left.");
        }
        return new JSONObject().put("eventDetails", eventJson(e, memberId, null)).put("title", title).put("message", message);
    }

    private Object cancel(StubServer.Req req) throws JSONException {
        String memberId = req.path(1);
        if (!memberId.equals(req.header("userid"))) return SlApi.notLoggedIn();
        JSONObject r = reservations.get(req.path(2));
        if (r == null || !r.getString("memberId").equals(memberId)) return refuse(404, "Not found", "You hold no such booking.");
        reservations.remove(r.getString("id"));
        JSONObject e = events.get(r.getString("eventId"));
        List<JSONObject> waiting = held(e.getString("id"), "BOOKED_WAITLIST");
        if (r.getString("status").equals("BOOKED") && !waiting.isEmpty()) waiting.get(0).put("status", "BOOKED");
        return new JSONObject().put("eventDetails", eventJson(e, memberId, null)).put("title", "Booking cancelled")
                .put("message", "Your place on " + e.getString("name") + " is cancelled.").put("requestId", r.getString("id"));
    }

    /** The member's held reservations from now (or dateFrom, up to dateTo when given); 400 for a date that is no time, 404 when none. */
    private Object myBookings(StubServer.Req req) throws JSONException {
        String memberId = req.path(1);
        if (!memberId.equals(req.header("userid"))) return SlApi.notLoggedIn();
        OffsetDateTime from = time(String.valueOf(req.query("dateFrom"))), to = time(String.valueOf(req.query("dateTo")));
        if ((from == null && req.query("dateFrom") != null) || (to == null && req.query("dateTo") != null)) return refuse(400, "Bad request", "dateFrom and dateTo must be times.");
        if (from == null) from = OffsetDateTime.now();
        JSONArray list = new JSONArray();
        for (JSONObject e : events.values()) {
            OffsetDateTime start = time(e.getString("start"));
            if (heldBy(e.getString("id"), memberId) == null || start.isBefore(from) || (to != null && start.isAfter(to))) continue;
            list.put(eventJson(e, memberId, null));
        }
        if (list.length() == 0) return refuse(404, "No bookings", "You have no upcoming bookings.");
        return new JSONObject().put("eventDetails", list).put("meta", new JSONObject().put("eventDetailsAvailable", true));
    }

    private Object recordAttendance(StubServer.Req req) throws JSONException {
        String memberId = req.header("userid");
        JSONObject e = events.get(req.body.optString("eventId"));
        JSONObject r = e != null && memberId != null ? heldBy(e.getString("id"), memberId) : null;
        if (r == null || !r.getString("status").equals("BOOKED")) return refuse(404, "No booking", "You have no place on this class.");
        if (r.getBoolean("attended")) return refuse(406, "Already recorded", "Your attendance at this class is already recorded.");
        r.put("attended", true);
        return eventJson(e, memberId, null);
    }

    /** A paid class: the payment page and how its address tells the outcome. */
    private Object payment(StubServer.Req req) throws JSONException {
        JSONObject e = events.get(req.path(1));
        if (e == null) return refuse(404, "Not found", "This class no longer exists.");
        JSONObject template = new JSONObject().put("url", server.url() + "/pages/mf-payment.html")
                .put("paymentExpressions", new JSONArray().put(new JSONObject().put("type", "SUCCESS").put("regex", "payment-complete"))
                        .put(new JSONObject().put("type", "CANCELLED").put("regex", "payment-cancelled")))
                .put("paymentMeta", new JSONObject().put("eventId", e.getString("id")).put("amount", e.getDouble("price")));
        return new JSONObject().put("title", "Payment").put("sso_template", template);
    }

    /** The outcome of a payment page: SUCCESS books the member on the class. */
    private Object transaction(StubServer.Req req) throws JSONException {
        String memberId = req.header("userid");
        JSONObject e = events.get(req.body.optString("eventId"));
        if (memberId == null) return SlApi.notLoggedIn();
        if (e == null) return refuse(404, "Not found", "This class no longer exists.");
        if (!"SUCCESS".equals(req.body.optString("type"))) {
            return new JSONObject().put("status", "FAILED").put("title", "Payment not made").put("message", "You have not been booked.");
        }
        if (heldBy(e.getString("id"), memberId) == null) reserve(e, memberId, "BOOKED", null);
        return new JSONObject().put("status", "SUCCESS").put("title", "Payment received")
                .put("message", "You are booked on " + e.getString("name") + ".");
    }

    /** The room's spots for the spot picker, taken ones marked. */
    private Object spots(StubServer.Req req) throws JSONException {
        JSONObject e = events.get(req.path(1));
        if (e == null || !e.has("spots")) return refuse(404, "Not found", "This class has no spots.");
        JSONArray row = new JSONArray();
        JSONArray spots = e.getJSONArray("spots");
        for (int i = 0; i < spots.length(); i++) {
            boolean taken = false;
            for (JSONObject r : held(e.getString("id"), null)) taken |= spots.getString(i).equals(r.optString("spotId"));
            row.put(new JSONObject().put("id", spots.getString(i)).put("label", spots.getString(i)).put("taken", taken));
        }
        return new JSONObject().put("title", e.getString("name")).put("matrix", new JSONArray().put(row)).put("viewOnly", false);
    }
}
