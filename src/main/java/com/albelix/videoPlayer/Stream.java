/*
 * Parses a stream's JSON into display fields, each read once in the constructor. Missing text keys
 * become null except subText, which defaults to empty; missing booleans and numbers become false
 * and 0. Duration arrives in milliseconds and is kept already formatted, while the preview window
 * and tags are public fields that callers read directly.
 */
package com.albelix.videoPlayer;

import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.TagGroupListItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A video or live stream with the details its page shows.
 */
public class Stream {

    public enum Status {
        READY, SCHEDULED, LIVE, ENDED
    }

    private String id;
    private String title;
    private String description;
    private String subText;
    private String duration;
    private String posterImage;
    private boolean favorite;
    private VideoStreamType type;
    private Status status;
    private String videoUrl;
    private String previewVideoUrl;
    private boolean previewIsBillable;
    public boolean havePreviewTime;
    public int prevStartTime, prevEndTime;
    public ArrayList<TagGroupListItem> items = new ArrayList<>();

    public Stream(JSONObject object) {
        id = object.optString("id", null);
        title = object.optString("title", null);
        description = object.optString("description", null);
        subText = object.optString("subText", "");
        if (object.has("duration"))
            duration = PlayListItem.convertSecondsToHMmSs(object.optInt("duration") / 1000);
        JSONObject poster = object.optJSONObject("posterImage");
        // Only the "high" entry of posterImage is kept; no poster object leaves it null.
        if (poster != null) posterImage = poster.optString("high", null);
        favorite = object.optBoolean("isFavourite");
        // valueOf throws IllegalArgumentException for a name outside the enum, ending the parse;
        // an absent key gives VOD here and READY below.
        type = VideoStreamType.valueOf(object.optString("type", "VOD"));
        status = Status.valueOf(object.optString("status", "READY"));
        videoUrl = object.optString("videoUrl", null);
        JSONObject preview = object.optJSONObject("previewConfig");
        if (preview != null) {
            previewVideoUrl = preview.optString("hlsUrl", null);
            previewIsBillable = preview.optBoolean("isBillable");
            prevStartTime = preview.optInt("startTime");
            prevEndTime = preview.optInt("endTime");
            // A window counts only with positive length: start 5 and end 30 set it, equal or
            // reversed times leave it false.
            havePreviewTime = prevEndTime > prevStartTime;
        }
        JSONArray tags = object.optJSONArray("tags");
        // A missing tags array leaves items empty.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            items.add(new TagGroupListItem(tags.optJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubTextWithDuration() {
        if (duration == null) return subText;
        // With duration d, subText "Yoga" gives "Yoga · d"; an empty subText gives d alone.
        return subText.isEmpty() ? duration : subText + " · " + duration;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public VideoStreamType getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPreviewVideoUrl() {
        return previewVideoUrl;
    }

    public boolean getPreviewIsBillable() {
        return previewIsBillable;
    }
}
