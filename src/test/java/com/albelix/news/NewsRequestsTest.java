package com.albelix.news;

import static org.junit.Assert.assertEquals;

import com.albelix.AppTestCase;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NewsRequestsTest extends AppTestCase {

    /** Fires the request and returns what reached its listener: the result, or the error. */
    private static Object fire(java.util.function.Function<BaseApiClient.Listener<Object>, BaseApiClient> request) {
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
    public void newsListAndArticleReachTheirListeners() {
        @SuppressWarnings("unchecked")
        List<News> news = (List<News>) fire(listener -> new NewsRequest(listener, 1003));
        assertEquals(2, news.size());
        assertEquals("New spin studio", news.get(0).title);
        assertEquals(server.url() + "/", news.get(0).newsBaseUrl);

        NewsArticleRequest article = (NewsArticleRequest) fire(listener -> new NewsArticleRequest(listener, "6002"));
        assertEquals("Summer timetable", article.news.title);
        assertEquals("info/article.css", article.news.defaultCssUrl);
    }

    @Test
    public void noNewsAndAMissingArticleGiveTheirMessages() {
        MFResponseError none = (MFResponseError) fire(listener -> new NewsRequest(listener, 1001));
        assertEquals(1005, none.getCode());
        assertEquals(App.instance().getString(R.string.No_News_found_), none.getTitle());

        MFResponseError missing = (MFResponseError) fire(listener -> new NewsArticleRequest(listener, "9999"));
        assertEquals(1008, missing.getCode());
        assertEquals(App.instance().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE), missing.getTitle());
    }
}
