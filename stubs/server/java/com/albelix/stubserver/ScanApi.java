package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The location finder's locations, the beacon configurations and the ES (EasySolution) login with
 * its register and password-reset pages, seeded from scan.json.
 */
class ScanApi {

    private final JSONObject seed;
    private final JSONObject es;

    ScanApi(StubServer server) throws IOException, JSONException {
        seed = server.seed("scan");
        es = seed.getJSONObject("es");
        server.route("GET", "/location/list/(\\d+)", req ->
                new JSONObject().put("data", seed.getJSONObject("locations").optJSONArray(req.path(1)) != null
                        ? seed.getJSONObject("locations").getJSONArray(req.path(1)) : new JSONArray()));
        server.route("GET", "/beacon/config/?", this::beaconConfig);
        server.route("GET", "/es/(\\d+)/login", this::esLogin);
        server.route("GET", "/EasySolution/getRegisterUrl", req ->
                new JSONObject().put("data", new JSONObject().put("registerUrl", es.getString("registerUrl"))));
        server.route("GET", "/EasySolution/getResetPasswordUrl", req ->
                new JSONObject().put("data", new JSONObject().put("resetPasswordUrl", es.getString("resetPasswordUrl"))));
    }

    private Object beaconConfig(StubServer.Req req) throws JSONException {
        JSONArray beacons = seed.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject beacon = beacons.getJSONObject(i);
            if (beacon.getString("uuid").equalsIgnoreCase(req.query("uuid"))
                    && String.valueOf(beacon.getInt("major")).equals(req.query("major"))
                    && String.valueOf(beacon.getInt("minor")).equals(req.query("minor"))) {
                return new JSONObject().put("data", beacon);
            }
        }
        return MainApi.notFound("Unknown beacon");
    }

    /** 406 unknown gym, 401 wrong user or password (MD5), 405 login not allowed; else conStr. */
    private Object esLogin(StubServer.Req req) throws JSONException {
        JSONArray members = es.getJSONObject("gyms").optJSONArray(req.path(1));
        if (members == null) return StubServer.Reply.json(406, new JSONObject().put("message", "Invalid gym"));
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (!member.getString("username").equals(req.query("uid"))) continue;
            if (!md5(member.getString("password")).equals(req.query("pwd"))) break;
            if (!member.getBoolean("allowed")) return StubServer.Reply.json(405, new JSONObject().put("message", "Not allowed"));
            String con = "es/" + req.path(1) + "/" + member.getString("memberId");
            return new JSONObject().put("conStr", Base64.getEncoder().encodeToString(con.getBytes(StandardCharsets.UTF_8)));
        }
        return StubServer.Reply.json(401, new JSONObject().put("message", "Invalid logon"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
