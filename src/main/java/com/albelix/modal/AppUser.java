/*
 * Stores one signed-in identity per provider in Realm, keyed by providerId, with providerType
 * recording which backend the row came from. The "mf" type, which is the default, marks the
 * per-account user found through an "mf-" providerId, and the queries here treat every other type
 * as external. The readFrom methods copy fields out of a provider's JSON reply, save writes the
 * object into the default Realm, and the static methods look rows up by providerId or by accountId
 * plus type. Every getter and setter goes through a realmGet$/realmSet$ pair so that Realm's
 * proxies can intercept field access on managed objects.
 */
package com.albelix.modal;

import android.util.Base64;
import android.util.Log;

import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.membership.model.Membercard;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.com_albelix_modal_AppUserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUser extends RealmObject implements com_albelix_modal_AppUserRealmProxyInterface {

    /**
     * Values written to providerType. Comparisons use String.equals, so case matters: ES is
     * upper-case while the others are lower-case.
     */
    public static final String APP_USER_PROVIDER_TYPE_BL = "bl";
    public static final String APP_USER_PROVIDER_TYPE_GS = "gs";
    public static final String APP_USER_PROVIDER_TYPE_LEGEND = "legend";
    public static final String APP_USER_PROVIDER_TYPE_STAFF = "staff";
    public static final String APP_USER_PROVIDER_TYPE_MF = "mf";
    public static final String APP_USER_PROVIDER_TYPE_ES = "ES";
    public static final String APP_USER_PROVIDER_TYPE_WEB = "web";



    /**
     * Realm primary key: save upserts on it, so two objects with the same providerId end up as one
     * row. MF users are expected to carry "mf-" followed by their account id.
     */
    @PrimaryKey
    private String providerId;
    private String providerType;
    /**
     * Groups users by club account; the external-user queries filter on it together with
     * providerType.
     */
    private String accountId;
    private String userName;
    private String password;
    private String firstName;
    private String lastName;
    private String memberId;
    private String mfUserId;
    private String email;
    private String address;
    private String token;
    private String accessToken;
    private String refreshToken;

    private String cardId;
    private String accessId;
    private String locationId;
    /**
     * JSON object text, parsed again on each getMemberCard call; nothing checks it when it is set.
     */
    private String metaData;


    public void setMetaData(String metaData) {
        this.realmSet$metaData(metaData);
    }
    public String getMetaData() {
        return this.realmGet$metaData();
    }

    /**
     * Numeric provider codes, kept apart from the string providerType field.
     */
    public enum AppUserProviderType {

        NONE(0),GLADSTONE(1),INTRATECH(2), BRIGHTLIME(3),LEGEND(4),EASYSOLUTION(5);


        public final int value;
        public int getValue() {
            return value;
        }

        /**
         * Linear search over the constants. An unknown number falls back to NONE, e.g. fromInt(3)
         * gives BRIGHTLIME and fromInt(9) gives NONE.
         */
        public static AppUserProviderType fromInt(int num) {
            for (AppUserProviderType enumValue : AppUserProviderType.values()) {
                if (enumValue.getValue() == num) {
                    return enumValue;
                }
            }

            //return default
            return NONE;
        }

        AppUserProviderType(int value) {
            this.value = value;

        }
    }

    public AppUser() {
        // Realm proxies need their object context injected before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new instance starts as an MF user. readFromBlApi, readFromLegendApi and readFromGS
        // overwrite the type, while readFromGSApi leaves it as it was.
        realmSet$providerType(APP_USER_PROVIDER_TYPE_MF);
    }


    /**
     * Upserts this object into the default Realm in one transaction. For an MF user it first calls
     * Config.clearUser. providerType must be non-null here. The managed copy returned by
     * copyToRealmOrUpdate is dropped, and this instance stays unmanaged, so later edits need
     * another save to persist.
     */
    public void save(){
        if(realmGet$providerType().equals(APP_USER_PROVIDER_TYPE_MF))
        {
            Log.d("APP_USER","cleared User");
            Config.getInstance().clearUser();
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AppUser appUser = realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
    }


    /**
     * Each key is read in its own try, so a missing key skips only that field. The three Identity
     * fields share one try: a missing FirstName also leaves LastName and cardId unset. The type
     * becomes BL whether or not any key was present.
     */
    public void readFromBlApi(JSONObject object) {
        //set values to app user

        try {
            setToken(object.getString("Token"));
        } catch (JSONException ignored) {
        }
        try {
            setMemberId(object.getString("UserId"));
        } catch (JSONException ignored) {
        }


        try {

            JSONObject identity = object.getJSONObject("Identity");

            if (identity != null) {

                setFirstName(identity.getString("FirstName"));
                setLastName(identity.getString("LastName"));
                setCardId(identity.getString("Swipe"));
            }


        } catch (JSONException ignored) {
        }

        setProviderType(APP_USER_PROVIDER_TYPE_BL);
    }

    /**
     * Copies username and ContactIdentifier into userName and memberId, skipping absent keys, then
     * marks the user as LEGEND.
     */
    public void readFromLegendApi(JSONObject jsonObject) {


        try {
            setUserName(jsonObject.getString("username"));
        } catch (JSONException e) {

        }

        try {
            setMemberId(jsonObject.getString("ContactIdentifier"));
        } catch (JSONException e) {

        }




        setProviderType(APP_USER_PROVIDER_TYPE_LEGEND);
    }


    /**
     * Uses the same field mapping as readFromGS, but fills this instance instead of a new one. It
     * does not change providerType and does not check that an id arrived.
     */
    public void readFromGSApi(JSONObject object) {
        //set values to app user

        try {
            setAccessToken(object.getString("tokenValue"));
        } catch (JSONException ignored) {
        }

        try {
            setFirstName(object.getString("firstNames"));
            // optString gives an empty string for a missing lastName, but this line runs only when
            // firstNames was found.
            setLastName(object.optString("lastName"));

        } catch (JSONException ignored) {
        }


        try {
            setMemberId(object.getString("id"));
        } catch (JSONException ignored) {
        }
    }

    public String getMemberId() {
        return realmGet$memberId();
    }

    public void setMemberId(String memberId) {
        this.realmSet$memberId(memberId);
    }

    public void setAccountId(String accountId) {
        this.realmSet$accountId(accountId);
    }

    public String getAccountId() {
        return this.realmGet$accountId();
    }

    public String getUserName() {
        return this.realmGet$userName();
    }

    public void setUserName(String userName) {
        this.realmSet$userName(userName);
    }

    public String getFirstName() {
        return this.realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        this.realmSet$firstName(firstName);
    }

    public String getLastName() {
        return this.realmGet$lastName();
    }

    public void setLastName(String lastName) {
        this.realmSet$lastName(lastName);
    }

    public String getEmail() {
        return this.realmGet$email();
    }

    public void setEmail(String email) {
        this.realmSet$email(email);
    }

    public String getAddress() {
        return this.realmGet$address();
    }

    public void setAddress(String address) {
        this.realmSet$address(address);
    }

    public String getToken() {
        return this.realmGet$token();
    }

    public void setToken(String token) {
        this.realmSet$token(token);
    }

    public String getProviderId() {
        return this.realmGet$providerId();
    }

    public void setProviderId(String providerId) {
        this.realmSet$providerId(providerId);
    }

    public String getMfUserId() {
        return this.realmGet$mfUserId();
    }

    public void setMfUserId(String mfUserId) {
        this.realmSet$mfUserId(mfUserId);
    }

    public String getProviderType() {
        return this.realmGet$providerType();
    }

    public void setProviderType(String providerType) {
        this.realmSet$providerType(providerType);
    }


    /**
     * A null id returns null without opening Realm. Otherwise the result is a managed row, or
     * null, tied to the default Realm on the calling thread.
     */
    public static AppUser getUserByProviderId(String providerId) {
        if (providerId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        AppUser user = realm.where(AppUser.class).equalTo("providerId", providerId).findFirst();
        return user;
    }

    public static AppUser getMFUserForAccount(String accountId){
        // Builds the MF key, e.g. account "42" looks up providerId "mf-42". A null accountId
        // becomes "mf-null".
        String mfId = "mf-" + accountId;
        Realm realm = Realm.getDefaultInstance();
        AppUser user = realm.where(AppUser.class).equalTo("providerId", mfId).findFirst();
        return user;
    }


    public static AppUser getMFUserForCurrentAccount(){
        // Returns null, not an error, when no account is current.
        String accountId = Config.getCurrentAccountId();
        if(accountId != null){

            return getMFUserForAccount(accountId);
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when there is no current account.
     */
    public static ArrayList<AppUser> getAllExternalUsers(){


        Config localConfig = Config.getInstance();
        String accountId = localConfig.getCurrentAccountId();
        if(accountId != null){
            return getAllExternalUsersAccounts(accountId);
        }
        return null;
    }

    /**
     * Collects every non-MF user of the account as a detached copy made with copyFromRealm.
     * Callers can keep these copies after the Realm closes, but edits to them persist only through
     * save. No match gives an empty list.
     */
    public static ArrayList<AppUser> getAllExternalUsersAccounts(String accountId) {
        ArrayList<AppUser> users = new ArrayList<>();

        Realm realm = App.getRealmInstance();
        RealmResults<AppUser> userList =  realm.where(AppUser.class).notEqualTo("providerType",APP_USER_PROVIDER_TYPE_MF)
                .equalTo("accountId", accountId).findAll();
        try {
            for (AppUser user : userList) {
                users.add(realm.copyFromRealm(user));
            }
        }catch (NullPointerException exception){
            //do nothing

        }
        return users;
    }



    /**
     * Looks only at the first GS row found for the account. It returns that row when its memberId
     * is null, and null otherwise.
     */
    public static AppUser anyGsUserWithoutMemberId(String accountId) {
        Realm realm = App.getRealmInstance();
        AppUser user =  realm.where(AppUser.class).equalTo("providerType",APP_USER_PROVIDER_TYPE_GS)
                        .equalTo("accountId", accountId).findFirst();

        if(user==null){
            return null;
        }

        if(user.realmGet$memberId()==null){
            return user;
        }

        return null;
    }

    /**
     * External means any providerType other than MF. The row returned is managed and live.
     */
    public static AppUser getFirstExternalUserForCurrentAccount() {

        Config localConfig = Config.getInstance();
        Club activeAccount = localConfig.getActiveClub();
        if (activeAccount != null && activeAccount.getAccountId() != null && activeAccount.getAccountId().length() >= 0) {
            String accountId = activeAccount.getAccountId();
            Realm realm = Realm.getDefaultInstance();
            AppUser user = realm.where(AppUser.class).notEqualTo("providerType", APP_USER_PROVIDER_TYPE_MF)
                    .equalTo("accountId", accountId).findFirst();
            return user;
        }

        return null;
    }

    /*
    To check if any external user for current account exists
     */
    public static boolean hasAnyExternalUsersForCurrentAccount() {

        // Returns false when there is no active club or the club has no account id. Otherwise it
        // counts the matches by building the full result with findAll.
        Config localConfig = Config.getInstance();
        Club activeAccount = localConfig.getActiveClub();
        if (activeAccount != null && activeAccount.getAccountId() != null){
            Realm realm = App.getRealmInstance();
            int userCount = realm
                    .where(AppUser.class)
                    .notEqualTo("providerType", APP_USER_PROVIDER_TYPE_MF)
                    .equalTo("accountId", activeAccount.getAccountId())
                    .findAll()
                    .size();

            return (userCount > 0);
        }

        return false;
    }

    /**
     * Deletes every row with the given providerId. If at least one row was removed, the BL
     * configuration is reset.
     */
    public static void removeUserByProvider(String providerId) {

        //first check if user is in realm

        Realm realm = Realm.getDefaultInstance();


        final RealmResults<AppUser> appUsers = realm.where(AppUser.class).equalTo("providerId", providerId).findAll();


        if (appUsers != null) {
            //the results are live: read them before the users go
            int removedCount = appUsers.size();
            String removedType = removedCount > 0 ? appUsers.first().getProviderType() : null;

            // executeTransaction commits when execute returns and cancels the transaction if it
            // throws.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (AppUser appUser : appUsers) {
                        appUser.deleteFromRealm();
                    }
                }
            });

            // A providerId with no row leaves BLConfig untouched.
            if (removedCount > 0) {

                BLConfig.getInstance().reset();




                if(APP_USER_PROVIDER_TYPE_GS.equals(removedType)){

                    BLConfig.getInstance().reset();

                }
            }
        }


    }


    /**
     * True if Realm holds any AppUser at all, of any type or account, MF users included.
     */
    public static boolean hasAnyUserCredentials() {


        Realm realm = Realm.getDefaultInstance();

        AppUser user = realm.where(AppUser.class).findFirst();
        return user == null ? false : true;

    }

    /**
     * Falls back to the localised R.string.me text when both names are null or empty. With first
     * "Ann" and last "Lee" it gives "Ann Lee". With first "Ann" and last "" it gives "Ann". With
     * first null and last "Lee" it gives "Lee".
     */
    public String getFullName(){

        String name = App.instance().getResources().getString(R.string.me);
        if(this.realmGet$firstName()!=null && !this.realmGet$firstName().isEmpty()){
            name = this.realmGet$firstName();
            if(this.realmGet$lastName()!=null && !this.realmGet$lastName().isEmpty()){
                name += " "+ this.realmGet$lastName();
            }

        }
        else if(this.realmGet$lastName()!=null && !this.realmGet$lastName().isEmpty()){
            name = this.realmGet$lastName();
        }
        return name;
    }

    public String getPassword() {
       return this.realmGet$password();
    }

    public void setPassword(String password) {
        this.realmSet$password(password);
    }

    public void setAccessToken(String accessToken) {
        this.realmSet$accessToken(accessToken);
    }

    public void setRefreshToken(String refreshToken) {
        this.realmSet$refreshToken(refreshToken);
    }

    public String getAccessToken() {
        return this.realmGet$accessToken();
    }

    public String getRefreshToken() {
        return this.realmGet$refreshToken();
    }

    /**
     * Builds a new GS user from the reply and returns it only if an "id" key was present. The
     * object is not saved, and providerId and accountId are left for the caller to set.
     */
    public static AppUser readFromGS(JSONObject response) {

        AppUser appUser = new AppUser();
        appUser.setProviderType(APP_USER_PROVIDER_TYPE_GS);
        try {
            appUser.setAccessToken(response.getString("tokenValue"));
        } catch (JSONException ignored) {
        }

        try {
            appUser.setFirstName(response.getString("firstNames"));
            appUser.setLastName(response.optString("lastName"));

        } catch (JSONException ignored) {
        }


        try {
            appUser.setMemberId(response.getString("id"));
        } catch (JSONException ignored) {
        }




        // memberId stays null only when reading "id" threw, so this check tells whether the reply
        // carried an id.
        if(appUser.realmGet$memberId()!=null){
            return appUser;
        }
        else{
            return null;
        }

    }

    public void setCardId(String cardId) {
        this.realmSet$cardId(cardId);
    }

    public String getCardId() {
        return this.realmGet$cardId();
    }

    public String getAccessId() {
        return this.realmGet$accessId();
    }

    public void setAccessId(String accessId) {
        this.realmSet$accessId(accessId);
    }


    public String getLocationId() {
        return this.realmGet$locationId();
    }

    public void setLocationId(String locationId) {
        this.realmSet$locationId(locationId);
    }

    /**
     * Returns null when metaData is null or is not valid JSON object text. Otherwise it hands the
     * parsed object to a new Membercard.
     */
    public Membercard getMemberCard(){

        if(getMetaData() !=null) {
            try {
                JSONObject obj  =  new JSONObject(getMetaData());
                return new Membercard(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }else
            return null;
    }

    /**
     * Returns an empty string for any non-ES user. For ES users the token is Base64 text, and
     * after decoding as UTF-8 the second '/'-separated segment is the gym id, e.g. decoded "a/b/c"
     * gives "b". A decoded token with no '/' also gives an empty string.
     */
    public String getESUserGymId(){

        String gymId = "";
        if(!APP_USER_PROVIDER_TYPE_ES.equals(getProviderType())){

            return gymId;
        }

        try {

            // Android's Base64.decode throws IllegalArgumentException on bad input, and only the
            // charset exception is caught below.
            byte[] data = Base64.decode(getToken(), Base64.DEFAULT);
            String textToDecode = new String(data, "UTF-8");
            String [] split = textToDecode.split("/");
            if(split.length > 1) {
                gymId = split[1];
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gymId;




    }

    /**
     * These read and write only the Java fields, which is what an unmanaged instance uses. On a
     * managed object, Realm's proxy subclass overrides them to go to the database instead.
     */
    @Override
    public String realmGet$accessId() {
        return accessId;
    }

    @Override
    public String realmGet$accessToken() {
        return accessToken;
    }

    @Override
    public String realmGet$accountId() {
        return accountId;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$cardId() {
        return cardId;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$locationId() {
        return locationId;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$metaData() {
        return metaData;
    }

    @Override
    public String realmGet$mfUserId() {
        return mfUserId;
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public String realmGet$providerId() {
        return providerId;
    }

    @Override
    public String realmGet$providerType() {
        return providerType;
    }

    @Override
    public String realmGet$refreshToken() {
        return refreshToken;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$accessId(String accessId) {
        this.accessId = accessId;
    }

    @Override
    public void realmSet$accessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void realmSet$accountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$cardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$locationId(String locationId) {
        this.locationId = locationId;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$metaData(String metaData) {
        this.metaData = metaData;
    }

    @Override
    public void realmSet$mfUserId(String mfUserId) {
        this.mfUserId = mfUserId;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$providerId(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public void realmSet$providerType(String providerType) {
        this.providerType = providerType;
    }

    @Override
    public void realmSet$refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
