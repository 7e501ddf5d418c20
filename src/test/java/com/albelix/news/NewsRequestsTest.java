/*
 * Checks the news feature from the home tile through to an article, and the errors its two
 * requests report. fire runs a request with a listener that records whichever callback comes,
 * success or error, and waits for it. A test then casts the returned object to the type it
 * expects.
 */
package com.albelix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTestCase;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.clubsearch.Home;
import com.albelix.info.InfoDetailActivity;
import com.albelix.info.InfoListAdapter;
import com.albelix.info.InfoListViewActivity;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NewsRequestsTest extends AppTestCase {

    /** Fires the request and returns what reached its listener: the result, or the error. */
    private static Object fire(java.util.function.Function<BaseApiClient.Listener<Object>, BaseApiClient> request) {
        // A list rather than a plain local lets the anonymous listener record the response. Both
        // callbacks append to it, and only the first entry is returned.
        List<Object> result = new ArrayList<>();
        request.apply(new BaseApiClient.Listener<Object>() {
            public void onSuccessResponse(BaseApiClient client, Object response) {
                result.add(response);
            }

            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                result.add(error);
            }
        }).fire();
        waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void newsTileListsTheNewsAndAnItemOpensItsArticle() throws Exception {
        Home.tap(Home.open(101, "Riverside Leisure Centre", "501"), "News");
        InfoListViewActivity list = startNext(InfoListViewActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits for two items and for the second row's view holder, since that row is clicked
        // next.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("New spin studio", ((InfoListAdapter) rows.getAdapter()).getItem(0).getTitle());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        InfoDetailActivity article = startNext(InfoDetailActivity.class);
        waitUntil(() -> "Summer timetable".contentEquals(((TextView) article.findViewById(R.id.title)).getText()));
        // The article body is loaded as data with a base URL. The page must contain the article's
        // HTML and a reference to the server's article.css stylesheet.
        String page = shadowOf((WebView) article.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<p>The summer timetable starts in July.</p>"));
        assertTrue(page.contains(server.url() + "/info/article.css"));
    }

    @Test
    public void noNewsAndAMissingArticleGiveTheirMessages() {
        // A news request for 1001 yields code 1005 with the no-news title. An article request for
        // 9999 yields 1008 with the article-404 title.
        MFResponseError none = (MFResponseError) fire(listener -> new NewsRequest(listener, 1001));
        assertEquals(1005, none.getCode());
        assertEquals(App.instance().getString(R.string.No_News_found_), none.getTitle());

        MFResponseError missing = (MFResponseError) fire(listener -> new NewsArticleRequest(listener, "9999"));
        assertEquals(1008, missing.getCode());
        assertEquals(App.instance().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE), missing.getTitle());
    }
}
