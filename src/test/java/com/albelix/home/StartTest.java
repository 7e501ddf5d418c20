/*
 * Robolectric tests of the app's start and home screens against the server at server.url(). They
 * cover picking a club from the launcher and getting its tiles, the error view with retry, a web
 * tile filled with a value from the server, and a tile that hands the member's token to another
 * app. Other tests check that tile answers arriving after the home screen closed start nothing,
 * and what tiles with no screen of their own open. Tiles are read from the screen through their
 * title text and compared with the server's own home screen answer, so tile order matters.
 */
package com.albelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.albelix.AppTestCase;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.clubsearch.Home;
import com.albelix.config.Club;
import com.albelix.home.tile.TileView;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class StartTest extends AppTestCase {

    static List<String> tileTitles(MainActivity main) {
        ViewGroup content = main.findViewById(R.id.home_screen_content);
        List<String> titles = new ArrayList<>();
        // A missing content view gives an empty list rather than failing. The title is taken to be
        // each tile's last child.
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TileView) {
                ViewGroup tile = (ViewGroup) child;
                titles.add(((TextView) tile.getChildAt(tile.getChildCount() - 1)).getText().toString());
            }
        }
        return titles;
    }

    /** The tile titles the server's home screen for the club holds. */
    List<String> homeTileTitles(int clubId) throws Exception {
        // The server is asked for the club's home screen at 320 by 480, and the titles come back
        // in the server's order.
        org.json.JSONArray tiles = new org.json.JSONObject(get("/mob/homeScreen/" + clubId + "?w=320&h=480")).getJSONArray("tiles");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.length(); i++) titles.add(tiles.getJSONObject(i).getString("title"));
        return titles;
    }

    @Test
    public void launcherLetsTheMemberPickAClubThenShowsItsHomeScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ClubSearchActivity search = startNext(ClubSearchActivity.class);

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("riverside", true);
        ListView list = search.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // The row view is made by the adapter itself, because the list may not have laid out its
        // children yet.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        MainActivity main = startNext(MainActivity.class);
        List<String> expected = homeTileTitles(101);
        // The tile counts are waited on first, then the full lists are compared, so a partly built
        // screen does not fail early.
        waitUntil(() -> tileTitles(main).size() == expected.size());
        assertEquals(expected, tileTitles(main));
        assertEquals("Riverside Leisure Centre", main.getSupportActionBar().getTitle().toString());
        assertTrue(main.findViewById(R.id.home_screen_scrollview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeScreenErrorShowsTheMessageAndRetryReloads() throws Exception {
        // A club id the server does not know makes the home screen show its not-found error
        // instead of tiles.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 999).put("name", "Closed Club")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlashMessage flash = main.findViewById(R.id.flash_message);
        waitUntil(() -> flash.getVisibility() == View.VISIBLE);
        assertTrue(texts(flash).contains(main.getString(R.string.HOME_ERR_TITLE_CLUB_NOT_FOUND)));
        assertTrue(tileTitles(main).isEmpty());

        // The default club is switched to a known one before retry, so the reload can succeed and
        // show club 101's tiles.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre")));
        // The retry button is the flash message's last child.
        Button retry = (Button) flash.getChildAt(flash.getChildCount() - 1);
        assertEquals(main.getString(R.string.re_try), retry.getText().toString());
        retry.performClick();
        waitUntil(() -> tileTitles(main).size() > 0);
        assertEquals(homeTileTitles(101), tileTitles(main));
    }

    static List<String> texts(ViewGroup group) {
        // Only direct TextView children are read, in order; nested views are skipped.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void dynamicTileGetsItsValuesFromTheServer() throws Exception {
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dynamic tile is a WebView with id 10101. Its value arrives as a javascript:populate
        // call loaded into it.
        waitUntil(() -> main.findViewById(10101) instanceof WebView);
        WebView tile = main.findViewById(10101);
        waitUntil(() -> String.valueOf(shadowOf(tile).getLastLoadedUrl()).startsWith("javascript:populate"));
        assertEquals("javascript:populate(\"visits\", \"12\")", shadowOf(tile).getLastLoadedUrl());
    }

    @Test
    public void fitnessAppTileStartsTheOtherAppWithTheMembersToken() throws Exception {
        Home.signIn("501");
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Fitness App");
        Intent app = nextStarted();
        assertEquals("com.example.fitnessapp", app.getPackage());
        // The token's second dot-separated part is decoded as URL-safe Base64, and its subject
        // must be member m-1001.
        String payload = new String(Base64.getUrlDecoder().decode(app.getStringExtra("TOKEN").split("\\.")[1]));
        assertTrue(payload.contains("\"sub\":\"m-1001\""));
    }

    /**
     * Taps the tile, then closes the home screen once the answer to the tile's request is on its way to the
     * screen and before the screen has it (the stand-in answers one request at a time, under its lock).
     */
    private void closeBeforeTheAnswer(ActivityController<MainActivity> home, String tile) {
        waitUntil(() -> tileTitles(home.get()).contains(tile));
        // leaveBeforeTheAnswer runs the tap and then the close, so the activity is paused, stopped
        // and destroyed while the tile's answer is still pending.
        leaveBeforeTheAnswer(() -> Home.tap(home.get(), tile), () -> home.pause().stop().destroy());
    }

    @Test
    public void answersToATilesRequestAfterTheHomeScreenClosedAreDropped() throws Exception {
        Home.signIn("501");
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The dynamic tile must be populated first, so the home screen's own loading has finished
        // before the Fitness App tile is tapped.
        waitUntil(() -> home.get().findViewById(10101) instanceof WebView
                && String.valueOf(shadowOf((WebView) home.get().findViewById(10101)).getLastLoadedUrl()).startsWith("javascript:populate"));
        closeBeforeTheAnswer(home, "Fitness App");

        Home.signIn("502");
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 102).put("name", "Hilltop Fitness Club").put("accountId", "502")));
        closeBeforeTheAnswer(Robolectric.buildActivity(MainActivity.class).setup(), "My Clubs");
        // The second round uses another club and member. In neither round may a late answer start
        // a screen, so nothing is left to start.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tileOfATypeWithoutAScreenOpensItsWebAddressOrSaysThereIsNothing() throws Exception {
        MainActivity main = Home.open(101, "Riverside Leisure Centre", "501");
        Home.tap(main, "Rewards");
        ActivityWebView web = startNext(ActivityWebView.class);
        // A tile with a web address opens it in the app's web view.
        assertEquals(server.url() + "/pages/welcome.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        Home.tap(main, "Member Card");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // A tile with nothing to open shows the no-data message in a dialog.
        assertEquals(main.getString(R.string.default_error_description_no_data),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
