package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SL API (Config.getSlPrivateUrl() = url()/sl): the member's clubs, SSO tokens, the app
 * installation record and the licence check, which always refuses.
 * Errors carry responseDocType "ERROR_RESPONSE" with errorCode, errorTitle and errorDescription.
 */
class SlApi {

    private final StubServer server;
    private final ClubData data;
    //app installations by id (PATCH appInstallation/{id})
    private final Map<String, JSONObject> installations = new HashMap<>();

    SlApi(StubServer server) {
        this.server = server;
        this.data = server.clubs;
        server.route("GET", "/sl/user/([^/]+)/clubs", this::userClubs);
        server.route("GET", "/sl/sso/token", this::ssoToken);
        server.route("PATCH", "/sl/appInstallation/([^/]+)", this::updateInstallation);
        server.route("POST", "/sl/licence/check", this::licenceCheck);
    }

    static StubServer.Reply error(int status, String code, String title, String description) throws JSONException {
        return StubServer.Reply.json(status, new JSONObject().put("responseDocType", "ERROR_RESPONSE")
                .put("errorCode", code).put("errorTitle", title).put("errorDescription", description)
                .put("requestId", UUID.randomUUID().toString()));
    }

    static StubServer.Reply notLoggedIn() throws JSONException {
        return error(401, "INVALID_LOGIN", "Not signed in", "Please sign in again.");
    }

    private Object userClubs(StubServer.Req req) throws JSONException {
        String memberId = req.path(1);
        if (!memberId.equals(req.header("userid"))) return notLoggedIn();
        JSONObject member = data.members.get(memberId);
        if (member == null) return error(404, "NOT_FOUND", "Unknown member", "No member " + memberId + ".");
        JSONArray clubs = new JSONArray();
        for (JSONObject club : data.clubsOf(member)) clubs.put(ClubData.summary(club));
        return new JSONObject().put("data", clubs);
    }

    /** A JWT-shaped token for the member and the SSO settings of a native-app module. */
    private Object ssoToken(StubServer.Req req) throws JSONException {
        String memberId = req.header("userid");
        if (memberId == null || !data.members.containsKey(memberId)) return notLoggedIn();
        String settingsId = req.query("settingsId");
        boolean known = false;
        for (JSONObject module : data.modules.values()) {
            known |= settingsId != null && settingsId.equals(module.optString("ssoSettingsId"));
        }
        if (!known) return error(404, "NOT_FOUND", "Unknown SSO settings", "No SSO settings " + settingsId + ".");
        long now = System.currentTimeMillis() / 1000L;
        String token = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                + base64(new JSONObject().put("sub", memberId).put("settingsId", settingsId)
                        .put("iat", now).put("exp", now + 3600).toString()) + "." + base64("stub");
        return new JSONObject().put("body", new JSONObject().put("token", token));
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private Object updateInstallation(StubServer.Req req) throws JSONException {
        String id = req.path(1);
        JSONObject installation = installations.computeIfAbsent(id, key -> new JSONObject());
        installation.put("id", id);
        if (req.body.has("languagePreference")) {
            installation.put("languagePreference", req.body.getString("languagePreference"));
        }
        return installation;
    }

    /** Always refused: DENIED, or PAYWALL for modules whose seed data has payWall. */
    private Object licenceCheck(StubServer.Req req) throws JSONException {
        JSONObject module = null;
        try {
            module = data.modules.get(Long.parseLong(req.body.optString("sourceId")));
        } catch (NumberFormatException ignored) {
        }
        if ("module.open".equals(req.body.optString("action")) && module != null && module.optBoolean("payWall")) {
            return new JSONObject().put("body", new JSONObject().put("licenceStatus", "PAYWALL")
                    .put("url", server.url() + "/paywall"));
        }
        return new JSONObject().put("body", new JSONObject().put("licenceStatus", "DENIED")
                .put("title", "Not licensed").put("message", "Your membership does not include this."));
    }
}
