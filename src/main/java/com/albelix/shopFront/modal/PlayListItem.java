/*
 * Builds a playlist video entry from a JSON object, reading each key in its own try block so a
 * missing or mistyped key leaves only that field at its default while the rest still load. There
 * are two parsing routes. The JSON constructor reads the full set, including the live flag,
 * planned start, info and preview settings. fromFilterResults reads a smaller set and falls back
 * to a poster image. Both routes divide the duration by 1000 before formatting it as a trimmed
 * clock string, and both turn a session start timestamp into a relative day label plus a local
 * time string.
 */
package com.albelix.shopFront.modal;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.DateUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListItem {
    public String streamId;
    public String title;
    public String subTitle;
    public String image;
    public String duration;
    public String url;
    public PlayListBadge badge;
    public String clientActionText;
    public String sessionTime;
    /**
     * Stays false when the JSON has no isLive key, because the failed read leaves the initializer
     * value in place.
     */
    public Boolean isLive = false;
    private String info;
    private Date plannedStart;
    private Boolean previewEnabled = false;
    private Boolean previewIsBillable = false;
    /**
     * Starts true, and nothing in this class ever changes it.
     */
    public Boolean havePreviewTime = true;
    private String previewVideoUrl;
    /**
     * Filled from previewConfig's startTime and endTime through optInt, so a missing key gives 0
     * rather than an exception.
     */
    public int prevStartTime = 0, prevEndTime = 0;

    public PlayListItem() {

    }

    /**
     * Any key that is absent or has the wrong type leaves its field null (or at its initializer
     * value) and parsing carries on with the next key.
     */
    public PlayListItem(JSONObject videoObject) {
        try {
            streamId = videoObject.getString("streamId");
        } catch (JSONException e) {

        }
        try {
            title = videoObject.getString("title");
        } catch (JSONException e) {

        }
        try {
            subTitle = videoObject.getString("subTitle");
        } catch (JSONException e) {

        }
        try {
            image = videoObject.getJSONObject("image").getString("high");
        } catch (JSONException e) {

        }
        // If the image object is missing, or it has no high entry, image is still null here and
        // thumbnail.high is tried next.
        if (image == null) {
            try {
                image = videoObject.getJSONObject("thumbnail").getString("high");
            } catch (JSONException e) {

            }
        }
        try {
            // The duration is divided by 1000, and the integer division truncates: 90500 becomes
            // 90 seconds, which formats as 01:30 and is trimmed to 1:30.
            duration = convertSecondsToHMmSs(videoObject.getInt("duration") / 1000);
        } catch (JSONException e) {

        }
        try {
            url = videoObject.getString("url");
        } catch (JSONException e) {

        }
        try {
            JSONObject badgeObject = videoObject.getJSONObject("badge");
            badge = new PlayListBadge(badgeObject);
        } catch (JSONException e) {

        }
        try {
            isLive = videoObject.getBoolean("isLive");
        } catch (JSONException e) {

        }

        try {
            clientActionText = videoObject.getString("clientActionText");
        } catch (JSONException e) {

        }
        try {
            // A missing plannedStart key throws and lands in the catch, so plannedStart stays
            // null.
            String plannedStartValue = videoObject.getString("plannedStart");
            if (plannedStartValue != null) {
                plannedStart = DateUtils.getDateFromISO8601_SSS_String(plannedStartValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String sessionStartTxt = videoObject.getString("sessionStart");
            if (sessionStartTxt != null) {
                Date currentTime = new Date();
                Date sessionStartTime = DateUtils.getDateFromISO8601_SSS_String(sessionStartTxt);
                // diff is the time elapsed since the session start, in milliseconds; it is
                // negative when the start lies in the future.
                long diff = currentTime.getTime() - sessionStartTime.getTime();

                // TimeUnit truncates toward zero, so the label counts whole 24-hour periods, not
                // calendar days. For example, 23 hours ago gives 0 (today), 30 hours ago gives 1
                // (yesterday), and 30 hours in the future gives -1, which also falls into today.
                int dayDif = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                if (dayDif < 1) {
                    setSessionStart(App.instance().getResources().getString(R.string.today));
                } else if (dayDif < 2) {
                    setSessionStart(App.instance().getResources().getString(R.string.yesterday));
                } else {
                    setSessionStart(DateUtils.getLocalTimeDayString(sessionStartTime));
                }
                // Stored apart from the day label, so the caller receives both the day and the
                // time of day.
                sessionTime = DateUtils.getLocalTimeString(sessionStartTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            info = videoObject.getString("info");
        } catch (JSONException e) {

        }

        try {
            // The optBoolean and optInt reads below default to false and 0 when a key is missing.
            JSONObject previewCJson = videoObject.getJSONObject("previewConfig");
            if (previewCJson != null) {
                // hlsUrl is read in its own try so that a missing URL still lets the enabled,
                // billable and time-range values load.
                try {
                    setPreviewVideoUrl(previewCJson.getString("hlsUrl"));
                } catch (Exception e){

                }
                setPreviewEnabled(previewCJson.optBoolean("enabled"));
                setPreviewIsBillable(previewCJson.optBoolean("isBillable"));
                prevStartTime = previewCJson.optInt("startTime");
                prevEndTime = previewCJson.optInt("endTime");
            }
        } catch (JSONException e) {

        }

    }

    /**
     * Unlike the JSON constructor, this route leaves isLive, plannedStart, info, clientActionText
     * and all preview settings at their defaults.
     */
    public static PlayListItem fromFilterResults(JSONObject videoObject) {
        PlayListItem video = new PlayListItem();

        try {
            video.streamId = videoObject.getString("streamId");
        } catch (JSONException e) {

        }
        try {
            video.title = videoObject.getString("title");
        } catch (JSONException e) {

        }
        try {
            video.subTitle = videoObject.getString("subTitle");
        } catch (JSONException e) {

        }

        JSONObject imgObj = null;
        try {
            // The image object wins over posterImage whenever it is present; if image exists but
            // lacks high, the exception skips posterImage entirely and image stays null.
            if (videoObject.has("image"))
                imgObj = videoObject.getJSONObject("image");
            if (imgObj == null && videoObject.has("posterImage"))
                imgObj = videoObject.getJSONObject("posterImage");
            if (imgObj != null)
                video.image = imgObj.getString("high");
        } catch (JSONException e) {
        }
        try {
            video.duration = convertSecondsToHMmSs(videoObject.getInt("duration") / 1000);
        } catch (JSONException e) {

        }
        try {
            video.url = videoObject.getString("url");
        } catch (JSONException e) {

        }
        try {
            JSONObject badgeObject = videoObject.getJSONObject("badge");
            video.badge = new PlayListBadge(badgeObject);
        } catch (JSONException e) {

        }
        // The same day-label logic as the constructor, applied to the new instance.
        try {
            String sessionStartTxt = videoObject.getString("sessionStart");
            if (sessionStartTxt != null) {
                Date currentTime = new Date();
                Date sessionStartTime = DateUtils.getDateFromISO8601_SSS_String(sessionStartTxt);
                long diff = currentTime.getTime() - sessionStartTime.getTime();

                int dayDif = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                if (dayDif < 1) {
                    video.setSessionStart(App.instance().getResources().getString(R.string.today));
                } else if (dayDif < 2) {
                    video.setSessionStart(App.instance().getResources().getString(R.string.yesterday));
                } else {
                    video.setSessionStart(DateUtils.getLocalTimeDayString(sessionStartTime));
                }
                video.sessionTime = DateUtils.getLocalTimeString(sessionStartTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return video;
    }

    /**
     * Carries over only the basic display fields; badge is the same object reference, not a new
     * badge. The live flag, session labels, planned start and preview settings keep their
     * defaults.
     */
    public PlayListItem copy() {
        PlayListItem video = new PlayListItem();

        video.streamId = this.streamId;
        video.title = this.title;
        video.subTitle = this.subTitle;
        video.image = this.image;
        video.duration = this.duration;
        video.url = this.url;
        video.badge = this.badge;

        return video;
    }

    public static String convertSecondsToHMmSs(long seconds) {

        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        // Hours wrap at 24, so 90000 seconds (25 hours) formats as 01:00:00 and is trimmed to
        // 1:00:00.
        long h = (seconds / (60 * 60)) % 24;
        // With zero hours the hour part is left out; for example, 0 seconds gives 00:00, which is
        // trimmed to 00.
        String string = h == 0 ? String.format("%02d:%02d", m, s) : String.format("%02d:%02d:%02d", h, m, s);
        string = trimDuration(string);
        return string;
    }

    // Strips leading zeros, then leading colons (e.g. "05:07" -> "5:07", "00:07" -> "07")
    public static String trimDuration(String str) {
        while (str.length() > 0 && str.charAt(0) == '0') {
            str = str.substring(1);
        }
        // Each loop makes only one pass, so zeros after a stripped colon stay and the seconds keep
        // two digits.
        while (str.length() > 0 && str.charAt(0) == ':') {
            str = str.substring(1);
        }

        return str;
    }

    public String getPreviewVideoUrl() {
        return previewVideoUrl;
    }

    public void setPreviewVideoUrl(String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
    }

    public Boolean getPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(Boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public Boolean getPreviewIsBillable() {
        return previewIsBillable;
    }

    public void setPreviewIsBillable(Boolean previewIsBillable) {
        this.previewIsBillable = previewIsBillable;
    }

    public void setSessionStart(String sessionStart) {
        this.sessionStart = sessionStart;
    }

    /**
     * Holds the display label (today, yesterday or a formatted day), not the timestamp itself.
     */
    private String sessionStart;

    public String getSessionStart() {
        return sessionStart;
    }

    public void setPlannedStart(Date plannedStart) {
        this.plannedStart = plannedStart;
    }

    public Date getPlannedStart() {
        return plannedStart;
    }
}
