/*
 * Checks the ways of changing the home club from tiles on the home screen: search, "My Clubs" and
 * a tile fixed to one club, plus the request that lists the app's clubs. Each tile test starts the
 * app at a club through `Home.open`, taps a tile with `Home.tap`, and then waits for the home
 * screen's action bar title to name the new club. `texts` collects what a `FlashMessage` currently
 * shows.
 */
package com.albelix.clubsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.albelix.AppTestCase;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ClubSwitchTest extends AppTestCase {

    private static void assertHomeOf(String clubName) {
        // Picking a club starts a fresh `MainActivity`. Its title is set asynchronously, so the
        // test waits for it.
        MainActivity main = startNext(MainActivity.class);
        waitUntil(() -> clubName.equals(String.valueOf(main.getSupportActionBar().getTitle())));
    }

    @Test
    public void searchTileSearchesItsTermAndThePickedClubBecomesTheHome() throws Exception {
        // Hilltop's "Change Club" tile opens the search with the term "Leisure" already filled in,
        // and that term matches just one club.
        Home.tap(Home.open(102, "Hilltop Fitness Club", "502"), "Change Club");
        ClubSearchActivity search = startNext(ClubSearchActivity.class);
        ListView list = search.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("Leisure", ((SearchView) search.findViewById(R.id.searchView)).getQuery().toString());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertHomeOf("Riverside Leisure Centre");
        // Picking Riverside also saves club 101 as the default in `Config`.
        assertEquals(101, com.albelix.config.Config.getInstance().getDefaultClubId());
    }

    @Test
    public void searchWithoutTermWaitsForAQueryNoMatchSaysSoAndTwoWordsFindTheirClub() throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "Change Club");
        ClubSearchActivity search = startNext(ClubSearchActivity.class);
        FlashMessage flash = search.findViewById(R.id.flash_message);
        ListView list = search.findViewById(R.id.list_view);
        SearchView query = search.findViewById(R.id.searchView);
        // An empty query lists nothing and keeps the background image showing.
        query.setQuery("", true);
        waitUntil(() -> true);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.background_image).getVisibility());
        // A query with no match hides the background image and shows the "no clubs" message in the
        // flash area.
        query.setQuery("Atlantis", true);
        waitUntil(() -> search.findViewById(R.id.background_image).getVisibility() != View.VISIBLE);
        assertTrue(texts(flash).contains(search.getString(R.string.No_Clubs_are_found)));
        assertEquals(0, list.getAdapter().getCount());
        // A two-word query is searched as one term and finds exactly its club.
        query.setQuery("Fitness Club", true);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void myClubsTileMakesTheMembersFirstClubTheHome() throws Exception {
        AppUser user = new AppUser();
        // A member on account 502 must exist so that the "My Clubs" tile has clubs to fetch.
        user.setAccountId("502");
        user.setProviderId("mf-502");
        user.setMemberId("m-1001");
        user.save();
        Home.tap(Home.open(102, "Hilltop Fitness Club", "502"), "My Clubs");
        assertHomeOf("Riverside Leisure Centre");
        // The member's clubs are stored as well, giving two clubs in all.
        assertEquals(2, Club.getAll().size());
    }

    @Test
    public void fixedTileMakesItsClubTheHome() throws Exception {
        // The tile named "Back to Riverside" switches straight to that club with no search step.
        Home.tap(Home.open(102, "Hilltop Fitness Club", "502"), "Back to Riverside");
        assertHomeOf("Riverside Leisure Centre");
    }

    @Test
    public void clubDetailsRequestListsTheAppsClubs() {
        List<String> names = new ArrayList<>();
        new ClubDetailsRequest(new BaseApiClient.Listener<ArrayList<Club>>() {
            public void onSuccessResponse(BaseApiClient request, ArrayList<Club> clubs) {
                for (Club club : clubs) names.add(club.getName());
            }

            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                // An error is added as text, so a failure ends the wait and shows in the assertion
                // instead of leaving `names` empty.
                names.add("error " + error.getCode());
            }
        }).fire();
        waitUntil(() -> !names.isEmpty());
        // The clubs are expected in the order the server lists them.
        assertEquals(List.of("Riverside Leisure Centre", "Hilltop Fitness Club"), names);
    }

    static List<String> texts(FlashMessage flash) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flash.getChildCount(); i++) {
            // Only visible text children count, so hidden leftovers from an earlier message are
            // ignored.
            if (flash.getChildAt(i) instanceof TextView && flash.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) flash.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }
}
