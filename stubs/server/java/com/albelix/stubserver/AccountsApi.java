package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Members' profiles and identities (SL login, logout, profile, account deletion) and the club
 * accounts' deletion settings, seeded from accounts.json. Each app installation has one member:
 * a login sets it, a logout gives the installation a new member with no identities.
 */
class AccountsApi {

    private final Map<String, JSONObject> members;
    private final JSONObject profiles;
    private final JSONObject accountSettings;
    //member by app installation id
    private final Map<String, String> installationMembers = new HashMap<>();
    private int nextMemberId = 3001; // past the member ids the seeds use

    AccountsApi(StubServer server) throws IOException, JSONException {
        members = server.clubs.members;
        JSONObject seed = server.seed("accounts");
        profiles = seed.getJSONObject("profiles");
        accountSettings = seed.getJSONObject("accountSettings");
        for (java.util.Iterator<String> ids = profiles.keys(); ids.hasNext(); ) {
            String memberId = ids.next();
            if (!members.containsKey(memberId)) {
                members.put(memberId, new JSONObject().put("memberId", memberId).put("clubs", new JSONArray()));
            }
        }
        server.route("GET", "/sl/profile/([^/]+)", this::profile);
        server.route("POST", "/sl/user/login", this::login);
        server.route("POST", "/sl/user/logout", this::logout);
        server.route("POST", "/sl/user/account-delete-confirmation", this::delete);
        server.route("GET", "/AccountPub/account/([^/]+)", this::account);
    }

    private Object profile(StubServer.Req req) throws JSONException {
        String memberId = req.path(1);
        if (!members.containsKey(memberId)) {
            return SlApi.error(404, "NOT_FOUND", "Unknown member", "No member " + memberId + ".");
        }
        JSONObject profile = profiles.optJSONObject(memberId);
        return profile != null ? profile : new JSONObject().put("accounts", new JSONArray());
    }

    private static String installationId(StubServer.Req req) throws JSONException {
        JSONArray installations = req.body.optJSONArray("appInstallations");
        return installations == null ? null : installations.getJSONObject(0).optString("appInstallationId", null);
    }

    private String newMember() throws JSONException {
        String memberId = "m-" + nextMemberId++;
        members.put(memberId, new JSONObject().put("memberId", memberId).put("clubs", new JSONArray()));
        profiles.put(memberId, new JSONObject().put("accounts", new JSONArray()));
        return memberId;
    }

    /** Signs in with a partner identity: to the member named by id if it exists, else a new one. */
    private Object login(StubServer.Req req) throws JSONException {
        String memberId = req.body.optString("id", null);
        if (memberId == null || !members.containsKey(memberId)) memberId = newMember();
        JSONObject identity = req.body.optJSONObject("externalIdentity");
        if (identity != null) {
            if (!profiles.has(memberId)) profiles.put(memberId, new JSONObject().put("accounts", new JSONArray()));
            JSONArray accounts = profiles.getJSONObject(memberId).getJSONArray("accounts");
            String providerId = identity.optString("providerId", identity.getString("providerType"));
            for (int i = accounts.length() - 1; i >= 0; i--) {
                if (providerId.equals(accounts.getJSONObject(i).optString("providerId"))) accounts.remove(i);
            }
            JSONObject profile = req.body.optJSONObject("profile");
            accounts.put(new JSONObject().put("providerId", providerId)
                    .put("header", identity.getString("providerType"))
                    .put("primary", profile != null ? profile.optString("username") : identity.getString("id"))
                    .put("secondary", "Member " + identity.getString("id")));
        }
        String installation = installationId(req);
        if (installation != null) installationMembers.put(installation, memberId);
        return new JSONObject().put("id", memberId);
    }

    private Object logout(StubServer.Req req) throws JSONException {
        String installation = installationId(req);
        if (installation == null) return SlApi.error(400, "BAD_REQUEST", "Logout failed", "No app installation.");
        String memberId = newMember();
        installationMembers.put(installation, memberId);
        return new JSONObject().put("id", memberId);
    }

    private Object delete(StubServer.Req req) throws JSONException {
        String memberId = req.header("userid");
        if (memberId == null || members.remove(memberId) == null) return SlApi.notLoggedIn();
        profiles.remove(memberId);
        installationMembers.values().removeIf(memberId::equals);
        return new JSONObject().put("id", memberId).put("deleted", true);
    }

    private Object account(StubServer.Req req) throws JSONException {
        JSONObject settings = accountSettings.optJSONObject(req.path(1));
        if (settings == null) return MainApi.notFound("No account " + req.path(1) + ".");
        return new JSONObject().put("data", new JSONObject(settings.toString()).put("id", req.path(1)));
    }
}
