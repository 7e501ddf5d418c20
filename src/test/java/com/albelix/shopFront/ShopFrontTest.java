/*
 * Robolectric tests for the Riverside video library, reached through the splash screen and the
 * Videos tile. They cover its sections and bottom tabs, the filter tab's match count, tag pages
 * with their filter sheet, live streams by day, completed workouts, favourites and playback.
 * Screens are driven by visible text: withText finds a view by its text, tap climbs to the nearest
 * clickable ancestor, viewAll presses a section's View all button, and tab switches the bottom
 * navigation and waits for its content. Several checks rebuild or recreate an activity with the
 * same intent to test what survives a rotation.
 */
package com.albelix.shopFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.albelix.AppTestCase;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.albelix.utils.UniversalLinkRouter;
import com.albelix.videoPlayer.MFVideoView;
import com.albelix.videoPlayer.VideoPlayerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Locale;

/**
 * A very tall screen lets the RecyclerViews lay out more rows as child views, and the text
 * searches below only see rows that have views.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class ShopFrontTest extends AppTestCase {

    private ShopFrontTabActivity openLibrary() throws Exception {
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity home = startNext(MainActivity.class);
        ViewGroup content = home.findViewById(R.id.home_screen_content);
        View[] tile = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                if ("Videos".equals(String.valueOf(content.getChildAt(i).getContentDescription()))) tile[0] = content.getChildAt(i);
            }
            return tile[0] != null;
        });
        tile[0].performClick();
        ShopFrontTabActivity library = startNext(ShopFrontTabActivity.class);
        RecyclerView list = library.findViewById(R.id.recycler_view);
        // More than three items and at least one laid-out child show that the sections have
        // arrived and rendered.
        waitUntil(() -> list.getAdapter().getItemCount() > 3 && list.getChildCount() > 0);
        return library;
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given text exactly, or null if none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Assumes the section's title and its view_all button share the title's parent.
     */
    private static void viewAll(View root, String section) {
        ((View) withText(root, section).getParent()).findViewById(R.id.view_all).performClick();
    }

    private static View tab(ShopFrontTabActivity library, int item, String shows) {
        ((BottomNavigationView) library.findViewById(R.id.bot_nav)).setSelectedItemId(item);
        // rlContainer is read after the switch, and waiting for the given text shows that the
        // selected tab's content is in place.
        View tab = library.findViewById(R.id.rlContainer);
        waitUntil(() -> withText(tab, shows) != null);
        return tab;
    }

    private static long count(java.util.stream.Stream<String> names, String part) {
        return names.filter(name -> name.contains(part)).count();
    }

    @Test
    public void libraryShowsSectionsAndTabsAndViewAllOpensTheCollection() throws Exception {
        ShopFrontTabActivity library = openLibrary();
        BottomNavigationView tabs = library.findViewById(R.id.bot_nav);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(tabs.getMenu().findItem(R.id.action_filter).isVisible());
        View list = library.findViewById(R.id.recycler_view);
        assertTrue(withText(list, "Strength") != null);

        // the preview banner prepared again runs one preview timer and one billing log loop
        MediaPlayer.OnPreparedListener prepared = shadowOf((MFVideoView) list.findViewById(R.id.video_view)).getOnPreparedListener();
        // Timer threads are counted before the banner's prepared listener is called twice.
        long timers = count(Thread.getAllStackTraces().keySet().stream().map(Thread::getName), "Timer-");
        prepared.onPrepared(new MediaPlayer());
        prepared.onPrepared(new MediaPlayer());
        long logs = count(ShadowLog.getLogsForTag("KinesisEventLog").stream().map(log -> log.msg), "\"isPreview\":true");
        // After ten seconds of main-looper time there must be exactly one new isPreview log and
        // exactly one new Timer thread; with 3 timers before, the wait ends at 4, while a second
        // timer from the repeated call would make 5 and never end it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(logs + 1, count(ShadowLog.getLogsForTag("KinesisEventLog").stream().map(log -> log.msg), "\"isPreview\":true"));
        waitUntil(() -> count(Thread.getAllStackTraces().keySet().stream().map(Thread::getName), "Timer-") == timers + 1);

        // recreated (a rotation) while its sections are on their way, the library loads them again
        ActivityController<ShopFrontTabActivity> turned = Robolectric.buildActivity(ShopFrontTabActivity.class, library.getIntent());
        // setup and recreate both run before the section request is answered; the recreated
        // instance must still load and show Strength.
        leaveBeforeTheAnswer(turned::setup, turned::recreate);
        RecyclerView after = turned.get().findViewById(R.id.recycler_view);
        waitUntil(() -> withText(after, "Strength") != null);

        // list still belongs to the first library instance, so View all is tapped there.
        withText(list, "View all").performClick();
        PlayListViewAllActivity collection = startNext(PlayListViewAllActivity.class);
        RecyclerView videos = collection.findViewById(R.id.recycler_view);
        waitUntil(() -> videos.getChildCount() == 2);
        assertEquals("Build muscle", ((TextView) collection.findViewById(R.id.sub_view)).getText().toString());
        assertTrue(withText(videos, "HIIT Burn") != null);
    }

    @Test
    public void filterTabCountsMatchesShowsNoneAndOpensTheResults() throws Exception {
        View filter = tab(openLibrary(), R.id.action_filter, "Advanced");
        TextView go = filter.findViewById(R.id.go_button);

        // Advanced and Anna together match nothing, so the button reads No videos found and is
        // disabled.
        tap(withText(filter, "Advanced"));
        tap(withText(filter, "Anna"));
        waitUntil(() -> go.getText().toString().equals("No videos found"));
        assertTrue(!go.isEnabled());

        // A second tap on Anna deselects it, leaving Advanced alone with two matches.
        tap(withText(filter, "Anna"));
        waitUntil(() -> go.getText().toString().equals("2 videos found"));
        go.performClick();
        FilterSearchResultsActivity results = startNext(FilterSearchResultsActivity.class);
        RecyclerView list = results.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(withText(list, "HIIT Burn") != null && withText(list, "Live Spin") != null);
    }

    @Test
    public void linksOpenTheTagPageWithItsFilterSheetLiveStreamsByDayAndCompletedWorkouts() throws Exception {
        ShopFrontTabActivity library = openLibrary();
        View featured = library.findViewById(R.id.rlContainer);
        tap(withText(featured, "Beginner"));
        TagListActivity tag = startNext(TagListActivity.class);
        RecyclerView videos = tag.findViewById(R.id.recycler_view);
        waitUntil(() -> videos.getChildCount() == 4);
        tag.findViewById(R.id.filter).performClick();
        // Idling the main looper lets the sheet's dialog show before it is looked up as the latest
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitUntil(() -> withText(sheet, "Ben") != null);
        tap(withText(sheet, "Ben"));
        waitUntil(() -> "1 video found".contentEquals(((TextView) sheet.findViewById(R.id.infoTxtView)).getText()));
        sheet.findViewById(R.id.go_button).performClick();
        // Applying Ben narrows the tag page from four videos to one.
        waitUntil(() -> videos.getChildCount() == 1 && withText(videos, "Core Blast") != null);

        // recreated (a rotation) with the sheet open, the tag page reloads and the sheet closes
        ActivityController<TagListActivity> page = Robolectric.buildActivity(TagListActivity.class, tag.getIntent()).setup();
        RecyclerView before = page.get().findViewById(R.id.recycler_view);
        waitUntil(() -> before.getChildCount() == 4);
        page.get().findViewById(R.id.filter).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View open = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitUntil(() -> withText(open, "Ben") != null);
        // The page is recreated while its filter sheet is open; the new instance reloads all four
        // videos and keeps no FilterBottomSheetFragment.
        RecyclerView after = page.recreate().get().findViewById(R.id.recycler_view);
        waitUntil(() -> after.getChildCount() == 4);
        assertTrue(page.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FilterBottomSheetFragment));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a device whose digits are not Latin
        viewAll(featured, "Live");
        LiveStreamViewAllActivity live = startNext(LiveStreamViewAllActivity.class);
        RecyclerView streams = live.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = live.findViewById(R.id.swipe_container);
        waitUntil(() -> withText(streams, "Live Spin") != null);
        assertTrue(withText(streams, "Join now") != null);
        assertEquals(View.VISIBLE, streams.getChildAt(0).findViewById(R.id.sub_title).getVisibility());
        // Two taps on date_right step forward twice: the first shows no streams and the second
        // shows Live Pilates, and each wait also needs refreshing to have stopped.
        live.findViewById(R.id.date_right).performClick();
        waitUntil(() -> !refresh.isRefreshing() && streams.getChildCount() == 0);
        live.findViewById(R.id.date_right).performClick();
        waitUntil(() -> !refresh.isRefreshing() && streams.getChildCount() == 1 && withText(streams, "Live Pilates") != null);
        // The default locale is restored before the later steps run.
        Locale.setDefault(locale);

        viewAll(tab(library, R.id.action_history, "Completed workouts"), "Completed workouts");
        RecyclerView completed = startNext(CompletedWorkoutsActivity.class).findViewById(R.id.recycler_view);
        waitUntil(() -> completed.getChildCount() == 4);
        assertTrue(withText(completed, "HIIT Burn") != null && withText(completed, "Morning Yoga") != null);

        // The router turns the shop-front link into intents; the first one opens PlayListActivity,
        // which must show the unknown-error message.
        PlayListActivity unknown = Robolectric.buildActivity(PlayListActivity.class,
                UniversalLinkRouter.getActivities(library, "https://shop.qa.example/shopfront/sf-9").get(0)).setup().get();
        waitUntil(() -> withText(unknown.findViewById(R.id.flash_message), unknown.getString(R.string.default_unknown_error_title)) != null);
    }

    @Test
    public void favouritePersistsOnTheServerAndPlayingShowsCommentsAndRecordsTheView() throws Exception {
        // The member is saved before the library opens, so its screens start with m-1001 signed
        // in.
        AppUser user = new AppUser();
        user.setAccountId("501");
        user.setProviderId("mf-501");
        user.setMemberId("m-1001");
        user.save();
        ShopFrontTabActivity library = openLibrary();
        tap(withText(library.findViewById(R.id.recycler_view), "HIIT Burn"));
        PlayListActivityDetail detail = startNext(PlayListActivityDetail.class);
        // stream stays null until the detail screen has loaded.
        waitUntil(() -> detail.stream != null);
        assertFalse(detail.stream.getFavorite());
        detail.findViewById(R.id.fav_button).performClick();
        waitUntil(() -> detail.stream.getFavorite());

        // A second detail screen built from the same intent must load the favourite flag as true,
        // so the change outlives the first screen's object.
        PlayListActivityDetail again = Robolectric.buildActivity(PlayListActivityDetail.class, detail.getIntent()).setup().get();
        waitUntil(() -> again.stream != null);
        assertTrue(again.stream.getFavorite());

        again.findViewById(R.id.mf_playbutton).performClick();
        VideoPlayerActivity player = startNext(VideoPlayerActivity.class);
        MFVideoView video = player.findViewById(R.id.video_view);
        RecyclerView comments = player.findViewById(R.id.recycler_view);
        waitUntil(() -> shadowOf(video).getVideoURIString() != null && comments.getChildCount() == 2);
        assertEquals(server.url() + "/media/v3.m3u8", shadowOf(video).getVideoURIString());
        assertTrue(withText(comments, "Jo") != null && withText(comments, "You") != null);
        // Two forwards and one reverse must leave the player at 10000 ms.
        player.forward();
        player.forward();
        player.reverse();
        assertEquals(10000, video.getCurrentPosition());

        View history = tab(library, R.id.action_history, "Recently viewed");
        viewAll(history, "Favourites");
        FavListActivity favList = startNext(FavListActivity.class);
        RecyclerView favourites = favList.findViewById(R.id.recycler_view);
        waitUntil(() -> withText(favourites, "HIIT Burn") != null);
        // The favourite is removed on the detail screen while the favourites list is open; pausing
        // and resuming the list makes it reload and come up empty.
        again.findViewById(R.id.fav_button).performClick();
        waitUntil(() -> !again.stream.getFavorite());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(favList);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(favList);
        waitUntil(() -> favourites.getChildCount() == 0);
        // The empty list shows the flash message with No videos found.
        assertTrue(favList.findViewById(R.id.flash_message).isShown() && withText(favList.findViewById(R.id.flash_message), "No videos found") != null);
        viewAll(history, "Recently viewed");
        RecyclerView recent = startNext(RecentlyViewedActivity.class).findViewById(R.id.recycler_view);
        // The played video appears in Recently viewed under a Today heading.
        waitUntil(() -> withText(recent, "HIIT Burn") != null && withText(recent, "Today") != null);
    }
}
