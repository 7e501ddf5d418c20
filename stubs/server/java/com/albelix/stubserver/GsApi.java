package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Gladstone (GS) API at url()/gs: members who sign in with a password and get tokens that
 * expire, class sessions with places, bookings (a place taken, paid from credit when there is
 * enough, else unpaid), cancels (the place freed, a paid price refunded), credit balances and
 * top-ups (the payment page url()/gs/pay/{id}, confirmed, raises the balance, settles unpaid bookings
 * and ends at the app's mfa://payment/ address).
 * Answers carry apiVer and responseDocType; errors responseDocType ERROR_RESPONSE with errorCode.
 * The main API's share link (/Gladstone/createDeepLink/) and identity sync are here too.
 */
class GsApi {

    private final StubServer server;
    private final long tokenLifetime;
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final Map<String, JSONObject> topUps = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> bookings = new LinkedHashMap<>();
    //token -> member id
    private final Map<String, String> tokens = new LinkedHashMap<>();
    final List<JSONObject> identities = new ArrayList<>();
    private int nextBookingRef = 9001;

    GsApi(StubServer server) throws IOException, JSONException {
        this.server = server;
        JSONObject seed = server.seed("gs");
        tokenLifetime = seed.getLong("tokenLifetime");
        for (JSONObject o : list(seed.getJSONArray("members"))) members.put(o.getString("id"), o);
        for (JSONObject o : list(seed.getJSONArray("sessions"))) sessions.put(o.getString("id"), o);
        for (JSONObject o : list(seed.getJSONArray("topUps"))) topUps.put(o.getString("id"), o);
        server.route("GET", "/gs/api/validateLogin", this::validateLogin);
        server.route("GET", "/gs/api/token", this::token);
        server.route("GET", "/gs/api/session", this::sessionList);
        server.route("GET", "/gs/api/Book", this::book);
        server.route("GET", "/gs/api/cancel", this::cancel);
        server.route("GET", "/gs/api/booking/list", this::bookingList);
        server.route("GET", "/gs/api/GetProfile", this::profile);
        server.route("GET", "/gs/api/gettopups", this::topUpList);
        server.route("GET", "/gs/pay/([^/]+)", req -> new StubServer.Reply(200, "text/html; charset=utf-8",
                "<html><body><a id=\"pay\" href=\"" + server.url() + "/gs/pay/" + req.path(1) + "/confirm?memberId="
                        + req.query("memberId") + "\">Pay</a></body></html>"));
        server.route("GET", "/gs/pay/([^/]+)/confirm", this::pay);
        server.route("GET", "/Gladstone/createDeepLink/", req -> new JSONObject()
                .put("url", server.url() + "/link/gs/" + req.query("sessionId")));
        server.route("GET", "/endUserIdentity/create", req -> {
            identities.add(new JSONObject(req.query));
            return new JSONObject().put("data", "OK");
        });
        server.route("GET", "/log/gs", req -> new JSONObject().put("data", "OK"));
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private static JSONObject doc(String type) throws JSONException {
        return new JSONObject().put("apiVer", "1.0").put("responseDocType", type);
    }

    private static JSONObject error(String code, String title, String description) throws JSONException {
        return doc("ERROR_RESPONSE").put("errorCode", code).put("errorTitle", title).put("errorDescription", description);
    }

    static JSONObject invalidLogin() throws JSONException {
        return error("INVALID_LOGIN", "Sign-in failed", "The email or password is not correct.");
    }

    private static String value(StubServer.Req req, String name) {
        return req.header(name) != null ? req.header(name) : req.query(name);
    }

    private JSONObject byPassword(StubServer.Req req) throws JSONException {
        for (JSONObject member : members.values()) {
            if (member.getString("userName").equalsIgnoreCase(String.valueOf(value(req, "user")))
                    && member.getString("password").equals(value(req, "pw"))) return member;
        }
        return null;
    }

    /** The member a request names by a live token (header Authorisation) or by user and password. */
    JSONObject member(StubServer.Req req) throws JSONException {
        String auth = req.header("Authorisation");
        if (auth != null && auth.startsWith("Bearer ")) {
            String token = auth.substring(7);
            String id = tokens.get(token);
            if (id == null || claims(token).getLong("exp") <= System.currentTimeMillis() / 1000) return null;
            return members.get(id);
        }
        return byPassword(req);
    }

    private static JSONObject claims(String token) throws JSONException {
        return new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    }

    private String newToken(JSONObject member, long exp) throws JSONException {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("sub", member.getString("id")).put("exp", exp)
                .put("n", tokens.size()).toString().getBytes(StandardCharsets.UTF_8)) + ".gs";
        tokens.put(token, member.getString("id"));
        return token;
    }

    private long expiry() {
        return System.currentTimeMillis() / 1000 + tokenLifetime;
    }

    private Object validateLogin(StubServer.Req req) throws JSONException {
        JSONObject member = byPassword(req);
        if (member == null) return invalidLogin();
        return doc("VALIDATE_LOGIN_RESPONSE").put("tokenValue", newToken(member, expiry()))
                .put("id", member.getString("id")).put("firstNames", member.getString("firstNames"))
                .put("lastName", member.getString("lastName"));
    }

    private Object token(StubServer.Req req) throws JSONException {
        JSONObject member = byPassword(req);
        if (member == null) return invalidLogin();
        long exp = expiry();
        return doc("TOKEN_RESPONSE").put("jwtToken", newToken(member, exp)).put("timeValidUntil", exp);
    }

    private JSONObject booking(String memberId, String sessionId) throws JSONException {
        for (JSONObject booking : bookings.values()) {
            if (booking.getString("memberId").equals(memberId) && booking.getString("sessionId").equals(sessionId)) return booking;
        }
        return null;
    }

    private JSONObject sessionJson(JSONObject session, JSONObject member) throws JSONException {
        long midnight = System.currentTimeMillis() / 86400000L * 86400L;
        long start = midnight + session.getInt("dayOffset") * 86400L + session.getInt("hour") * 3600L;
        JSONObject booking = member == null ? null : booking(member.getString("id"), session.getString("id"));
        JSONObject json = new JSONObject(session.toString()).put("startUTC", start)
                .put("slotsAvailable", session.getInt("slotsTotal") - session.getInt("booked"))
                .put("bookingStatus", booking == null ? "UNBOOKED" : booking.getString("status"))
                .put("showBook", booking == null).put("showCancel", booking != null)
                .put("showPay", booking != null && booking.getString("status").equals("BOOKED_UNPAID"));
        if (booking != null) json.put("bookingRef", booking.getInt("bookingRef"));
        return json;
    }

    private Object sessionList(StubServer.Req req) throws JSONException {
        JSONObject member = member(req);
        JSONArray list = new JSONArray();
        for (JSONObject session : sessions.values()) {
            JSONObject json = sessionJson(session, member);
            long start = json.getLong("startUTC");
            if (req.query("fromUTC") != null && (start < Long.parseLong(req.query("fromUTC"))
                    || start > Long.parseLong(req.query("toUTC")))) continue;
            list.put(json);
        }
        return doc("SESSION_LIST").put("globalInfo", new JSONObject().put("currency", "GBP")).put("sessions", list);
    }

    private Object book(StubServer.Req req) throws JSONException {
        JSONObject member = member(req);
        if (member == null) return invalidLogin();
        JSONObject session = sessions.get(req.query("sessionId"));
        if (session == null) return error("NOT_FOUND", "Class not found", "This class is no longer on the timetable.");
        if (booking(member.getString("id"), session.getString("id")) != null) {
            return error("ALREADY_BOOKED", "Already booked", "You have already booked this class.");
        }
        if (session.getInt("booked") >= session.getInt("slotsTotal")) {
            return error("SESSION_FULL", "Class full", "There are no places left in this class.");
        }
        double price = session.getDouble("price");
        boolean paid = member.getDouble("credit") >= price;
        if (paid) member.put("credit", member.getDouble("credit") - price);
        session.put("booked", session.getInt("booked") + 1);
        int ref = nextBookingRef++;
        bookings.put(ref, new JSONObject().put("bookingRef", ref).put("memberId", member.getString("id"))
                .put("sessionId", session.getString("id")).put("bookableItemId", req.query("bookableItemId"))
                .put("status", paid ? "BOOKED_PAID" : "BOOKED_UNPAID"));
        return doc("BOOKING_SUCCESS").put("bookingRef", ref).put("status", "Booked").put("paymentRequired", !paid);
    }

    private Object cancel(StubServer.Req req) throws JSONException {
        JSONObject member = member(req);
        if (member == null) return invalidLogin();
        JSONObject booking = req.query("bookingRef") == null ? null : bookings.get(Integer.parseInt(req.query("bookingRef")));
        if (booking == null || !booking.getString("memberId").equals(member.getString("id"))) {
            return error("NOT_FOUND", "Booking not found", "There is no such booking.");
        }
        bookings.remove(booking.getInt("bookingRef"));
        JSONObject session = sessions.get(booking.getString("sessionId"));
        session.put("booked", session.getInt("booked") - 1);
        if (booking.getString("status").equals("BOOKED_PAID")) {
            member.put("credit", member.getDouble("credit") + session.getDouble("price"));
        }
        return doc("CANCEL_SUCCESS");
    }

    private Object bookingList(StubServer.Req req) throws JSONException {
        JSONObject member = member(req);
        if (member == null) return invalidLogin();
        JSONArray list = new JSONArray();
        for (JSONObject booking : bookings.values()) {
            if (!booking.getString("memberId").equals(member.getString("id"))) continue;
            list.put(new JSONObject().put("bookingRef", booking.getInt("bookingRef")).put("status", booking.getString("status"))
                    .put("activity", sessionJson(sessions.get(booking.getString("sessionId")), member)));
        }
        return doc("BOOKING_LIST").put("bookings", list);
    }

    private static String money(double amount) {
        return String.format(Locale.UK, "£%.2f", amount);
    }

    private Object profile(StubServer.Req req) throws JSONException {
        JSONObject member = member(req);
        if (member == null) return invalidLogin();
        return doc("GETPROFILE_RESPONSE").put("id", member.getString("id"))
                .put("payOption", new JSONObject().put("totalCashLessToDisplay", money(member.getDouble("credit"))));
    }

    private Object topUpList(StubServer.Req req) throws JSONException {
        if (member(req) == null) return invalidLogin();
        JSONArray list = new JSONArray();
        for (JSONObject topUp : topUps.values()) {
            list.put(new JSONObject().put("id", topUp.getString("id")).put("name", topUp.getString("name"))
                    .put("priceToDisplay", money(topUp.getDouble("amount")))
                    .put("paymentUrl", server.url() + "/gs/pay/" + topUp.getString("id")));
        }
        return doc("GETTOPUPS_RESPONSE").put("topUps", list);
    }

    /** The payment page: pays for the top-up, raises the balance and pays unpaid bookings from it. */
    private Object pay(StubServer.Req req) throws JSONException {
        JSONObject topUp = topUps.get(req.path(1));
        JSONObject member = members.get(String.valueOf(req.query("memberId")));
        if (topUp == null || member == null) return paymentEnd("Failed");
        member.put("credit", member.getDouble("credit") + topUp.getDouble("amount"));
        for (JSONObject booking : bookings.values()) {
            double price = sessions.get(booking.getString("sessionId")).getDouble("price");
            if (booking.getString("memberId").equals(member.getString("id"))
                    && booking.getString("status").equals("BOOKED_UNPAID") && member.getDouble("credit") >= price) {
                member.put("credit", member.getDouble("credit") - price);
                booking.put("status", "BOOKED_PAID");
            }
        }
        return paymentEnd("Success");
    }

    /** The page that ends a payment by sending the web module to mfa://payment/{paymentReturnUUID}?status=... */
    private StubServer.Reply paymentEnd(String status) throws JSONException {
        String uuid;
        try {
            uuid = server.seed("config").getString("paymentReturnUUID");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String end = "mfa://payment/" + uuid + "?status=" + status + "&title=" + status.replace("Success", "Paid")
                + "&message=" + ("Success".equals(status) ? "Your+credit+has+been+topped+up." : "The+payment+did+not+go+through.");
        return new StubServer.Reply(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + end + "\"></head></html>");
    }
}
