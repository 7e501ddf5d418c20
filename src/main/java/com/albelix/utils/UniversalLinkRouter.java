/*
 * Maps a link's first path segment to one screen class and builds a single intent for it, carrying
 * the second segment and every query parameter as extras. The returned list holds either that one
 * intent or nothing, so an empty list marks a null, empty or unknown link.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.albelix.shopFront.CompletedWorkoutsActivity;
import com.albelix.shopFront.FavListActivity;
import com.albelix.shopFront.LiveStreamViewAllActivity;
import com.albelix.shopFront.PlayListActivity;
import com.albelix.shopFront.PlayListActivityDetail;
import com.albelix.shopFront.PlayListViewAllActivity;
import com.albelix.shopFront.RecentlyViewedActivity;
import com.albelix.shopFront.TagListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a shop front link (https://host/{video|collection|tag|livestreams|shopfront}/{id}?params,
 * or /completed_workouts, /recently_viewed, /fav) into the screens that show it. The id goes into
 * "detail_view_article_id", each query parameter into an extra of its name (display_days as a number).
 */
public class UniversalLinkRouter {

    public static ArrayList<Intent> getActivities(Context context, String url) {
        ArrayList<Intent> intents = new ArrayList<>();
        // A null link gives an empty list, never null.
        if (url == null) return intents;
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) return intents;
        Class<?> screen;
        switch (segments.get(0)) {
            case "video": screen = PlayListActivityDetail.class; break;
            case "collection": screen = PlayListViewAllActivity.class; break;
            case "tag": screen = TagListActivity.class; break;
            case "livestreams": screen = LiveStreamViewAllActivity.class; break;
            case "shopfront": screen = PlayListActivity.class; break;
            case "completed_workouts": screen = CompletedWorkoutsActivity.class; break;
            case "recently_viewed": screen = RecentlyViewedActivity.class; break;
            case "fav": screen = FavListActivity.class; break;
            // Matching is exact and case-sensitive, so "Video" or any other segment routes
            // nowhere.
            default: return intents;
        }
        Intent intent = new Intent(context, screen);
        // Only the second segment is used: /video/42/x gives the id "42" and drops "x".
        if (segments.size() > 1) intent.putExtra("detail_view_article_id", segments.get(1));
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            // Example: ?display_days=7&sort=new gives an int extra 7 and a string extra "new";
            // display_days=abc is dropped rather than stored as text.
            if (name.equals("display_days")) {
                try {
                    intent.putExtra(name, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                }
            } else {
                intent.putExtra(name, value);
            }
        }
        intents.add(intent);
        return intents;
    }
}
