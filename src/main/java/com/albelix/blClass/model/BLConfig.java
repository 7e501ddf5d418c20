/*
 * Holds the signed-in user's booking access state in one process-wide instance: user id, allowed
 * flag, permitted club ids, strike counts and ban date. readFromJson fills it from an API reply's
 * "User" object. Each time a user id is read, the current time in seconds is also stored in the
 * "com.myfitapp.config" shared preferences, and isExpiredConfig checks that time against a
 * 600-second window. isAllowedForBookingWithClub combines the allowed flag with club membership,
 * and getStatusText formats the strike and ban fields for display.
 */
package com.albelix.blClass.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLConfig {

    private String strikes;
    private Date bannedUntil;
    private String blockOnStrikeCount;
    private ArrayList<Integer> accessToClubIds;
    private boolean allowed;
    private Integer userId;
    /**
     * Created on the first getInstance call; setting it to null makes the next call start from an
     * empty object with no club ids.
     */
    private static BLConfig instance = null;
    private final static String blConfigLastSyncKey = "BLCONFIG_IS_LAST_SYNC_KEY";

    public BLConfig(){
        this.accessToClubIds = new ArrayList<>();
    }

    public static BLConfig getInstance() {
        if (instance == null)
            instance = new BLConfig();
        return instance;
    }

    /**
     * Drops the instance and removes the stored sync time, so isExpiredConfig then reads 0 and
     * reports expired; commit writes synchronously.
     */
    public static void clearInstance(){
        instance = null;
        SharedPreferences.Editor sharedPreferencesEditor = App.instance().getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.remove(blConfigLastSyncKey);
        sharedPreferencesEditor.commit();

    }

    /**
     * Only drops the instance; the stored sync time stays, so isExpiredConfig can still report the
     * data as fresh.
     */
    public void reset() {
        instance = null;
    }


    /**
     * Every field is read in its own try, so a missing key leaves that field at its previous
     * value; only a missing "User" object stops the whole read.
     */
    public void readFromJson(JSONObject config){
        if(config == null){
            return;
        }
        JSONObject user = null;
        try {
            user = config.getJSONObject("User");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            // The sync time is written only when UserId is read successfully, so a reply without
            // it leaves the old timestamp in place.
            this.setUserId(user.getInt("UserId"));
            SharedPreferences sharedPreferences = App.instance().getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            long timestamp = System.currentTimeMillis() / 1000L;
            sharedPreferencesEditor.putLong(blConfigLastSyncKey,timestamp);
            sharedPreferencesEditor.commit();
        } catch (JSONException e){

        }

        JSONObject accessStatus = null;
        try {
            accessStatus = user.getJSONObject("AccessStatus");

            if (accessStatus != null) {
                // If "Allowed" is missing, the club list is left untouched; if only
                // "AccessToClubIds" is missing, the flag is already updated but the old ids
                // remain.
                this.setAllowed(accessStatus.getBoolean("Allowed"));
                JSONArray clubAccess = accessStatus.getJSONArray("AccessToClubIds");
                if (clubAccess != null) {
                    // The list is cleared before it is refilled so ids from earlier replies do not
                    // pile up; an entry that is not an int throws midway and leaves the list
                    // partly filled.
                    this.accessToClubIds.clear();
                    int accessCount = clubAccess.length();
                    for (int i = 0; i < accessCount; i++) {
                        int id = clubAccess.getInt(i);
                        this.accessToClubIds.add(id);
                    }


                }
            }
        } catch (JSONException e){
        }

        try {
            this.setStrikes(user.getString("Strikes"));
        } catch (JSONException e){
        }

        try {
            this.setBlockOnStrikeCount(user.getString("BlockOnStrikeCount"));
        }catch (JSONException e){

        }

        try {
            String bannedUntil = user.getString("BannedUntil");
            // Only a year-month-day prefix is parsed, and any text after it is ignored; a value
            // that fails to parse keeps the previous date.
            SimpleDateFormat transform = new SimpleDateFormat("yyyy-MM-dd");
            try {
               this.setBannedUntil(transform.parse(bannedUntil));
            } catch (ParseException e) {
                e.printStackTrace();
            }


        } catch (JSONException e){

        }
    }

    public String getStrikes() {
        return strikes;
    }

    public void setStrikes(String strikes) {
        this.strikes = strikes;
    }

    public Date getBannedUntil() {
        return bannedUntil;
    }

    public void setBannedUntil(Date bannedUntil) {
        this.bannedUntil = bannedUntil;
    }

    public String getBlockOnStrikeCount() {
        return blockOnStrikeCount;
    }

    public void setBlockOnStrikeCount(String blockOnStrikeCount) {
        this.blockOnStrikeCount = blockOnStrikeCount;
    }

    public ArrayList<Integer> getAccessToClubIds() {
        return accessToClubIds;
    }

    public void setAccessToClubIds(ArrayList<Integer> accessToClubIds) {
        this.accessToClubIds = accessToClubIds;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Compares whole seconds since the last sync; for example, a sync at 1000 and a current time
     * of 1601 give 601, which is over 600 and so expired, while 1600 is not. With no stored time
     * the value is 0, so the result is expired.
     */
    public boolean isExpiredConfig(){
        SharedPreferences sharedPreferences = App.instance().getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
        long lastSyncTime = sharedPreferences.getLong(blConfigLastSyncKey,0);
        long timeStamp = System.currentTimeMillis()/1000L;
        Long timeDifference = timeStamp - Long.valueOf(lastSyncTime);
        if (timeDifference > 600){
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the ban date, strikes and block count are all set; the format string
     * receives strikes, block count and the medium-style date, in that order.
     */
    public String getStatusText(){
        if (this.getBannedUntil() != null && this.getStrikes() != null && this.getBlockOnStrikeCount() != null){
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String formattedString = String.format(App.instance().getString(R.string.bl_banned_until_text), this.getStrikes(), this.getBlockOnStrikeCount(), dateFormat.format(this.getBannedUntil()));
            return formattedString;
        }

        return null;
    }

    public boolean isAllowedClub(int clubId){
        // The int is boxed to Integer, so contains compares ids by value.
        if (this.accessToClubIds.contains(clubId)){
            return true;
        }

        return false;
    }

    /**
     * Both the account-wide allowed flag and membership of clubId in the access list must hold.
     */
    public boolean isAllowedForBookingWithClub(int clubId){

        return this.isAllowed() && this.isAllowedClub(clubId);
    }
}
