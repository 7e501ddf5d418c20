/*
 * Drives the info module through its screens under Robolectric: open a club's home, tap a tile,
 * then check the list, the article view, the stored layout choice, the single-item shortcut and
 * the empty state. Every test starts with openInfo and reads rows through adapter. Rows and the
 * detail page arrive later, so the tests poll with waitUntil rather than asserting straight after
 * a tap.
 */
package com.albelix.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albelix.AppTestCase;
import com.albelix.clubsearch.Home;
import com.albelix.config.Config;
import com.albelix.tdcleisure.R;
import com.albelix.utils.FlashMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class InfoTest extends AppTestCase {

    /**
     * The third argument to Home.open is the club id plus 400, as text, so club 101 gives "501".
     * The tap on the tile label starts the list screen, which startNext returns.
     */
    private static InfoListViewActivity openInfo(int clubId, String clubName, String tile) throws Exception {
        Home.tap(Home.open(clubId, clubName, String.valueOf(clubId + 400)), tile);
        return startNext(InfoListViewActivity.class);
    }

    /**
     * The cast assumes recycler_view holds an InfoListAdapter; any other adapter type throws
     * ClassCastException.
     */
    private static InfoListAdapter adapter(InfoListViewActivity list) {
        return (InfoListAdapter) ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
    }

    @Test
    public void infoTileListsGroupsAndAnArticleOpensInTheTemplateAndShares() throws Exception {
        InfoListViewActivity list = openInfo(101, "Riverside Leisure Centre", "Club Info");
        // Five rows for this club, with row 0 a group header and not an article.
        waitUntil(() -> adapter(list).getItemCount() == 5);
        assertEquals("About the club", adapter(list).getItem(0).getTitle());
        assertTrue(adapter(list).getItem(0).getIsHeader());
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The view holder for position 1 exists only after layout, so clicking without this wait
        // could hit null.
        waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        InfoDetailActivity detail = startNext(InfoDetailActivity.class);
        assertEquals("Opening hours", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // The shadow keeps the last loadDataWithBaseURL call, so the test can check both the base
        // URL and the stylesheet link written into the page.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.content)).getLastLoadDataWithBaseURL();
        assertEquals(server.url(), page.baseUrl);
        assertTrue(page.data.contains("href=\"" + server.url() + "/info/article.css\""));
        assertTrue(page.data.contains("<h2>Opening hours</h2>"));
        // Fetching the stylesheet from the server shows the link in the page points at a file that
        // is really served.
        assertTrue(get("/info/article.css").contains("font-family"));

        shadowOf(detail).clickMenuItem(R.id.share_button);
        // The started intent is a chooser, and the actual share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Opening hours", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the title, a newline, then the article's link on the server.
        assertEquals("Opening hours\n" + server.url() + "/link/info/5001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theChosenLayoutIsKeptForTheModule() throws Exception {
        InfoListViewActivity list = openInfo(101, "Riverside Leisure Centre", "Club Info");
        waitUntil(() -> adapter(list).getItemCount() == 5);
        // A fresh module opens in list layout; the news_switch menu item flips it to grid.
        assertEquals(InfoLayoutOptions.LIST_VIEW.id, adapter(list).type);
        shadowOf(list).clickMenuItem(R.id.news_switch);
        waitUntil(() -> adapter(list).type == InfoLayoutOptions.GRID_VIEW.id);
        // The choice is stored in Config by module id under the option's name.
        assertEquals("GRID_VIEW", Config.getInstance().getActiveModuleLayout(1002L));

        // A second activity built from the same intent reads the stored choice, so it comes up in
        // grid layout without another tap.
        InfoListViewActivity again = org.robolectric.Robolectric.buildActivity(InfoListViewActivity.class, list.getIntent()).setup().get();
        waitUntil(() -> adapter(again).getItemCount() == 5);
        assertEquals(InfoLayoutOptions.GRID_VIEW.id, adapter(again).type);
    }

    @Test
    public void aSingleItemOpensStraightToItsArticle() throws Exception {
        // This club's info has a single item, so the list finishes itself and opens that article
        // at once.
        InfoListViewActivity list = openInfo(102, "Hilltop Fitness Club", "Club Info");
        InfoDetailActivity detail = startNext(InfoDetailActivity.class);
        assertEquals("Welcome to Hilltop", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(list.isFinishing());
    }

    @Test
    public void anEmptyInfoListSaysThereIsNoData() throws Exception {
        // This tile has no items; the flash message's first child shows the no-data title and the
        // adapter stays at zero rows.
        InfoListViewActivity list = openInfo(102, "Hilltop Fitness Club", "Notices");
        FlashMessage flash = list.findViewById(R.id.flash_message);
        waitUntil(() -> flash.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.default_error_title_no_data), ((TextView) flash.getChildAt(0)).getText().toString());
        assertEquals(0, adapter(list).getItemCount());
    }
}
