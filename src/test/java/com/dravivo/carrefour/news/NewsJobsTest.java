package com.dravivo.carrefour.news;

import static com.dravivo.carrefour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.util.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Issue 5, news: browsing, searching, reading, liking and commenting, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private static String title(RecyclerView list, int position) {
        return ((TextView) NewsSupport.row(list, position).findViewById(R.id.news_row_header)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static NewsFragment newsTab(HomeActivity home) {
        home.findViewById(R.id.action_news).performClick();
        TestSupport.settle();
        return (NewsFragment) home.getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
    }

    private static RecyclerView page(NewsFragment news, int id) {
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no page with the list");
    }

    @Test
    public void browseNewsLatestFirstWithNextPageOnScrollAndPopular() {
        TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);
        assertEquals("Ramadan store hours", title(all, 0));
        View first = NewsSupport.row(all, 0);
        assertEquals("1", text(first, R.id.news_row_likes_count));
        assertEquals("8", text(first, R.id.news_row_comments_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_row_image).getVisibility());
        // The second item's cover is a video: its thumbnail comes from the video host replacement.
        assertEquals("Store opening in the north district", title(all, 1));
        waitFor("the video thumbnail", () -> AppData.getVideoURL(RuntimeEnvironment.getApplication(), "100001") != null);
        assertEquals(AppConfig.MEDIA_URL + "news/thumb-100001.png", AppData.getVideoURL(RuntimeEnvironment.getApplication(), "100001"));

        all.scrollToPosition(9);
        NewsSupport.layout(all);
        waitFor("the second page", () -> all.getAdapter().getItemCount() == 12);
        assertEquals("Welcome to the new employee app", title(all, 11));
        assertEquals(View.GONE, NewsSupport.row(all, 9).findViewById(R.id.news_row_image).getVisibility());

        ((ViewPager) news.getView().findViewById(R.id.news_pager)).setCurrentItem(1);
        RecyclerView popular = page(news, R.id.rv_popular_news);
        waitFor("popular news", () -> popular.getAdapter().getItemCount() == 10);
        assertEquals("Safety week starts Sunday", title(popular, 0));
        assertEquals("Ramadan store hours", title(popular, 1));
    }

    @Test
    public void searchNewsFromThreeLettersAndCloseBringsLatestBack() {
        TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);

        news.getView().findViewById(R.id.btn_news_search).performClick();
        EditText box = news.getView().findViewById(R.id.et_news_search);
        box.setText("Ei"); // would find one item if it were sent
        TestSupport.settle();
        assertEquals(10, all.getAdapter().getItemCount());
        box.setText("store");
        waitFor("the results", () -> all.getAdapter().getItemCount() == 2);
        assertEquals("Ramadan store hours", title(all, 0));
        assertEquals("Store opening in the north district", title(all, 1));

        news.getView().findViewById(R.id.btn_news_search_close).performClick();
        waitFor("the latest news again", () -> all.getAdapter().getItemCount() == 10);
        assertEquals("Ramadan store hours", title(all, 0));
    }
}
