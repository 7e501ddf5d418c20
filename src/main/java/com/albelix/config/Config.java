/*
 * Holds the app configuration that the config sync delivers as a JSON object, kept in memory and
 * in the "com.myfitapp.config" preferences file, along with many single settings stored in the
 * same file under their own keys. getInstance creates the one instance on first use and loads the
 * saved JSON. Configuration getters read that JSON, while member choices and flags read the
 * preferences directly. The active club is the one in Club's stored list whose id matches the
 * default club id. The current user is cached until the default club changes or clearUser runs.
 */
package com.albelix.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

import java.util.UUID;

import io.reactivex.subjects.PublishSubject;

/**
 * The app's configuration, kept on the device: what the configuration sync delivers, the active
 * club and account, and the member's choices (language, push consent, layouts).
 */
public class Config {

    private static final String PREFS = "com.myfitapp.config";
    private static final String CONFIG_KEY = "CONFIG_JSON";
    private static final String LAST_SYNC_KEY = "CONFIG_LAST_SYNC";
    /**
     * The time-to-live in seconds (86400) used when the configuration has no configTTL.
     */
    private static final long DEFAULT_CONFIG_TTL_SECONDS = 24 * 60 * 60;

    /**
     * getInstance creates this lazily, and the same object is returned from then on.
     */
    private static Config instance;

    public boolean isOpnedAppStartLicence = false;
    public String eligibilityGrantSessionId;
    /**
     * Other code subscribes to these subjects; a PublishSubject only delivers values emitted after
     * the subscription.
     */
    public final PublishSubject<Boolean> loggedInSuccessfully = PublishSubject.create();
    public final PublishSubject<String> searchEnabledObserver = PublishSubject.create();

    private JSONObject config = new JSONObject();
    private AppUser currentUser;
    private String gsApi;
    private String gsApiKey;
    private int accountId;

    /**
     * Loads the saved configuration JSON on first use. A missing value parses from "{}", and an
     * unreadable one falls back to an empty object, so the getters then return their defaults.
     */
    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
            try {
                instance.config = new JSONObject(prefs().getString(CONFIG_KEY, "{}"));
            } catch (Exception e) {
                instance.config = new JSONObject();
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return App.instance().getSharedPreferences(PREFS, 0);
    }

    /**
     * Dispatches on the value's type: null removes the key, Boolean, Long and Integer use their
     * typed setters, and anything else is stored through toString. A value has to be read back
     * with the getter of the same type, and commit writes synchronously.
     */
    private static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) editor.remove(key);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, value.toString());
        editor.commit();
    }

    /**
     * Takes the configuration the sync delivered.
     */
    public void readFromJson(JSONObject json) {
        // Replaces the in-memory config, persists it and records the sync time, so didExpireConfig
        // counts from now.
        config = json;
        put(CONFIG_KEY, json.toString());
        updateConfigLastSync();
    }

    private String configString(String key) {
        // Gives null for a missing key or a JSON null, where optString alone would give "" or
        // "null".
        return config.isNull(key) ? null : config.optString(key);
    }

    // ---- app and installation

    public static String getAppId() {
        return App.instance().getString(R.string.app_id);
    }

    public static String getSlPrivateUrl() {
        return getInstance().configString("slPrivateUrl");
    }

    public static String getSLAppInstallationId() {
        // Generated once as a random UUID and saved, so later calls and launches return the same
        // id.
        String id = prefs().getString("SL_APP_INSTALLATION_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            put("SL_APP_INSTALLATION_ID", id);
        }
        return id;
    }

    public static void updateNeedToUpdateAppInstallation(boolean needToUpdate) {
        put("NEED_TO_UPDATE_APP_INSTALLATION", needToUpdate);
    }

    public static boolean isNeedToUpdateAppInstallation() {
        return prefs().getBoolean("NEED_TO_UPDATE_APP_INSTALLATION", false);
    }

    public String getAppInstallationId() {
        return prefs().getString("APP_INSTALLATION_ID", null);
    }

    public void setAppInstallationId(String appInstallationId) {
        put("APP_INSTALLATION_ID", appInstallationId);
    }

    public boolean didExpireConfig() {
        long lastSync = prefs().getLong(LAST_SYNC_KEY, 0);
        long ttl = config.optLong("configTTL", DEFAULT_CONFIG_TTL_SECONDS);
        // The comparison is in seconds. With the default TTL and a last sync at 1,000,000, the
        // config expires once the clock passes 1,086,400; with no sync recorded, lastSync is 0.
        return System.currentTimeMillis() / 1000L - lastSync > ttl;
    }

    public void updateConfigLastSync() {
        put(LAST_SYNC_KEY, System.currentTimeMillis() / 1000L);
    }

    public String getAppSyncRegion() {
        return configString("appSyncRegion");
    }

    public String getSlApiUrl() {
        String url = configString("slApiUrl");
        // Falls back to slPrivateUrl when slApiUrl is missing or a JSON null.
        return url != null ? url : getSlPrivateUrl();
    }

    public String getLegendBaseUrl() {
        return configString("legendBaseUrl");
    }

    public String getLegendAccessTokenUrl() {
        return configString("legendAccessTokenUrl");
    }

    public String getEndPointArnForSNS() {
        return prefs().getString("END_POINT_ARN_FOR_SNS", null);
    }

    public boolean getWebViewSendUserAgent() {
        return config.optBoolean("webViewSendUserAgent", false);
    }

    public String getPaymentReturnUUID() {
        return configString("paymentReturnUUID");
    }

    public String getAutoSearchTerm() {
        return configString("autoSearchTerm");
    }

    public boolean isEnabledMasterIdentity() {
        return config.optBoolean("masterIdentityEnabled", false);
    }

    public String getAPI19PushMessage() {
        return configString("api19PushMessage");
    }

    // ---- club, account and member

    public int getDefaultClubId() {
        // -1 means that no default club is set.
        return prefs().getInt("DEFAULT_CLUB_ID", -1);
    }

    /**
     * Package-private, and Club.setAsDefaultClub calls it. Clearing the cached user makes the next
     * getCurrentUser call look the user up again.
     */
    void setDefaultClubId(int clubId) {
        put("DEFAULT_CLUB_ID", clubId);
        clearUser();
    }

    public Club getActiveClub() {
        int clubId = getDefaultClubId();
        for (Club club : Club.getAll()) {
            // The Integer id is unboxed for the comparison; the result is null when the default
            // id, such as -1, matches no stored club.
            if (club.getId() == clubId) return club;
        }
        return null;
    }

    public static String getCurrentAccountId() {
        Club club = getInstance().getActiveClub();
        // Null when no club is active or when the active club's account id is null.
        return club != null ? club.getAccountId() : null;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public AppUser getCurrentUser() {
        // Cached after the first non-null lookup; while the lookup gives null, it is repeated on
        // every call.
        if (currentUser == null) {
            currentUser = AppUser.getMFUserForCurrentAccount();
        }
        return currentUser;
    }

    public void clearUser() {
        currentUser = null;
    }

    public String getSelectedLanguage() {
        return prefs().getString("SELECTED_LANGUAGE", null);
    }

    public void setSelectedLanguage(Context context, String language) {
        // Writes through the given context to the same preferences file that prefs() reads.
        context.getSharedPreferences(PREFS, 0).edit().putString("SELECTED_LANGUAGE", language).commit();
    }

    // ---- Gladstone settings from the home screen

    public String getGSApi() {
        return gsApi;
    }

    /**
     * The GS values are held only in memory, not in preferences, so they have to be set again
     * after the process restarts.
     */
    public void setGSApi(String gsApi) {
        this.gsApi = gsApi;
    }

    public String getGSApiKey() {
        return gsApiKey;
    }

    public void setGSApiKey(String gsApiKey) {
        this.gsApiKey = gsApiKey;
    }

    /** Whether the member's GS identity has been sent to the main API (endUserIdentity/create). */
    public boolean isGSSyncUserId() {
        return prefs().getBoolean("GS_SYNC_USER_ID", false);
    }

    public void updateSyncGSUserIdStatus(boolean synced) {
        // Commits the boolean directly, which has the same effect as put.
        prefs().edit().putBoolean("GS_SYNC_USER_ID", synced).commit();
    }

    public void updateSyncESUserIdStatus(boolean synced) {
        prefs().edit().putBoolean("ES_SYNC_USER_ID", synced).commit();
    }

    public void updateSyncBLUserIdStatus(boolean synced) {
        prefs().edit().putBoolean("BL_SYNC_USER_ID", synced).commit();
    }

    /** Whether the one-time alert asking Legend members of the old sign-in to sign in again was shown. */
    public boolean didTriggerLegendOldLoginUserMigration() {
        return prefs().getBoolean("LEGEND_OLD_LOGIN_MIGRATION", false);
    }

    public void updateTriggerLegendOldLoginUserMigration(boolean triggered) {
        prefs().edit().putBoolean("LEGEND_OLD_LOGIN_MIGRATION", triggered).commit();
    }

    // ---- features and flags

    public boolean isEnabledPersonalComm() {
        return prefs().getBoolean("ENABLED_PERSONAL_COMM", false);
    }

    public void updateEnabledPersonalComm(boolean enabled) {
        put("ENABLED_PERSONAL_COMM", enabled);
    }

    public boolean showNotification() {
        // Read from the synced configuration, not from the member's preferences, and false when
        // the key is absent.
        return config.optBoolean("showNotificationConsent", false);
    }

    public boolean isNotificationUserConsentGiven() {
        // This key is only ever set to true here, while NOTIFICATION_CONSENT holds the boolean
        // passed to setNotificationUserConsent.
        return prefs().getBoolean("NOTIFICATION_CONSENT_GIVEN", false);
    }

    public void setNotificationUserConsentGiven() {
        put("NOTIFICATION_CONSENT_GIVEN", true);
    }

    public boolean getNotificationUserConsent() {
        return prefs().getBoolean("NOTIFICATION_CONSENT", false);
    }

    public void setNotificationUserConsent(boolean consent) {
        put("NOTIFICATION_CONSENT", consent);
    }

    public void setNotificationShownTimestamp(long timestamp) {
        // The timestamp is a Long, so put stores it with putLong.
        put("NOTIFICATION_SHOWN_TIMESTAMP", timestamp);
    }

    public boolean getAppOpenByInstall() {
        // Defaults to true, so a fresh install reads as opened by install until this is set to
        // false.
        return prefs().getBoolean("APP_OPEN_BY_INSTALL", true);
    }

    public void setAppOpenByInstall(boolean openByInstall) {
        put("APP_OPEN_BY_INSTALL", openByInstall);
    }

    public void setUserConsentDirty(boolean dirty) {
        put("USER_CONSENT_DIRTY", dirty);
    }

    /** The layout the member chose for a module's list (InfoLayoutOptions name), or null. */
    public String getActiveModuleLayout(Long moduleId) {
        // Uses one key per module, so module 42 uses ACTIVE_MODULE_LAYOUT_42.
        return prefs().getString("ACTIVE_MODULE_LAYOUT_" + moduleId, null);
    }

    public void setActiveModuleLayout(Long moduleId, String layout) {
        put("ACTIVE_MODULE_LAYOUT_" + moduleId, layout);
    }

    // ---- conversations

    public static void didCreatedMissingConversationsFor(String memberId) {
        // Stores one flag per member id and sets it to true.
        put("MISSING_CONVERSATIONS_CREATED_" + memberId, true);
    }

    /** Forgets the conversation notifications that arrived while the list was not shown. */
    public void clearAllConversationNotification() {
        // Passing null to put removes the key.
        put("CONVERSATION_NOTIFICATIONS", null);
    }

    public boolean getBluetoothWarningShown() {
        return prefs().getBoolean("BLUETOOTH_WARNING_SHOWN", false);
    }

    public void setBluetoothWarningShown(boolean shown) {
        put("BLUETOOTH_WARNING_SHOWN", shown);
    }

    // ---- scanner and beacons

    /** Whether the scanner opens the NFC reader at once ("always use NFC"). */
    public boolean isNfcSetAsDefault() {
        return prefs().getBoolean("NFC_AS_DEFAULT", false);
    }

    public void setNfcAsDefault(boolean nfcAsDefault) {
        put("NFC_AS_DEFAULT", nfcAsDefault);
    }

    /** How the last scanned code was read (QR or NFC). */
    public void setScanTypeOnScannerSuccess(String scanType) {
        put("SCAN_TYPE_ON_SCANNER_SUCCESS", scanType);
    }

    /** The beacon region UUIDs of the configuration. */
    public org.json.JSONArray getBeaconRegions() {
        org.json.JSONArray regions = config.optJSONArray("beaconRegions");
        // Gives an empty array when the configuration has none, so callers can loop over the
        // result without a null check.
        return regions != null ? regions : new org.json.JSONArray();
    }
}
