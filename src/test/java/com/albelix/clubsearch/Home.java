package com.albelix.clubsearch;

import android.view.View;
import android.view.ViewGroup;

import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Starts the app at a club and taps its home tiles, for the clubs area's tests. */
public abstract class Home extends com.albelix.AppTestCase {

    public static MainActivity open(int clubId, String name, String accountId) throws Exception {
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", clubId).put("name", name).put("accountId", accountId)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        return startNext(MainActivity.class);
    }

    /** Member m-1001 signed in to the club account. */
    public static void signIn(String accountId) {
        com.albelix.modal.AppUser user = new com.albelix.modal.AppUser();
        user.setAccountId(accountId);
        user.setProviderId("mf-" + accountId);
        user.setMemberId("m-1001");
        user.save();
    }

    /** Waits for the tile of the module with this name, then taps it. */
    public static void tap(MainActivity main, String moduleName) {
        ViewGroup content = main.findViewById(R.id.home_screen_content);
        View[] tile = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                if (moduleName.contentEquals(String.valueOf(content.getChildAt(i).getContentDescription()))) tile[0] = content.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
    }
}
