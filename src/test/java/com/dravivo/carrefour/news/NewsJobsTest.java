/*
 * Robolectric tests that drive the app's news screens against a stub server. They cover the News
 * tab's latest and popular lists with paging and search, the detail screen with its body, counts,
 * media slider, PDF and audio rows, likes and likers, the comments dialog with replies, mentions
 * and posting checks, and the gallery video and PDF viewers. Every test first starts the stub
 * server with TestSupport.server(), and most then sign in before building a screen, because the
 * screens load from it. Loads are asynchronous, so waitFor polls for each expected result, and
 * TestSupport.answered pins how often an endpoint was hit. Reopening an item with detail(12) shows
 * that a like, unlike or deletion reached the server and is not only drawn in the view.
 */
package com.dravivo.carrefour.news;

import static com.dravivo.carrefour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.gallery.ViewPdfActivity;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.IdeaMedia;
import com.dravivo.carrefour.models.Media;
import com.dravivo.carrefour.models.News;
import com.dravivo.carrefour.util.AppData;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dravivo.carrefour.gallery.GalleryActivity;
import com.dravivo.carrefour.gallery.GalleryPhotoViewFragment;
import com.dravivo.carrefour.gallery.GalleryVideoPlayerFragment;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.userlikes.UserLikeDetailsFragment;
import com.dravivo.carrefour.util.ConstantVariable;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;

import com.dravivo.carrefour.util.comment.CommentEditText;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FcmApi;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Issue 5, news: browsing, searching, reading, liking and commenting, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Reads the header text of the row at the given adapter position, taking the row view from
     * NewsSupport.row.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) NewsSupport.row(list, position).findViewById(R.id.news_row_header)).getText().toString();
    }

    /**
     * Text of the TextView with the given id inside a row or root; it throws ClassCastException if
     * that id is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the News item of the bottom navigation and settles the looper, so the fragment
     * transaction has run before the container is read. The cast fails if the container holds
     * another fragment.
     */
    private static NewsFragment newsTab(HomeActivity home) {
        home.findViewById(R.id.action_news).performClick();
        TestSupport.settle();
        return (NewsFragment) home.getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
    }

    /**
     * The pager's pages are child fragments of the news fragment. The first page whose view holds
     * the list id wins, and pages not yet given a view are skipped. The list id picks the page, so
     * the order the manager returns them in does not matter.
     */
    private static RecyclerView page(NewsFragment news, int id) {
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no page with the list");
    }

    /**
     * Shows a first page of 10 latest items, a second page fetched when the list is scrolled to
     * its end, and a popular page in its own order.
     */
    @Test
    public void browseNewsLatestFirstWithNextPageOnScrollAndPopular() {
        TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        // 10 is the size of the first page the stub server returns.
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);
        assertEquals("Ramadan store hours", title(all, 0));
        View first = NewsSupport.row(all, 0);
        assertEquals("1", text(first, R.id.news_row_likes_count));
        assertEquals("8", text(first, R.id.news_row_comments_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_row_image).getVisibility());
        // The second item's cover is a video: its thumbnail comes from the video host replacement.
        assertEquals("Store opening in the north district", title(all, 1));
        // The thumbnail of a video cover is looked up asynchronously and kept by AppData under the
        // video id, so the test waits for it to be stored before comparing it.
        waitFor("the video thumbnail", () -> AppData.getVideoURL(RuntimeEnvironment.getApplication(), "100001") != null);
        assertEquals(AppConfig.MEDIA_URL + "news/thumb-100001.png", AppData.getVideoURL(RuntimeEnvironment.getApplication(), "100001"));

        // Position 9 is the last row of the first page. Scrolling there and laying the list out
        // lets it ask for more, and the count reaching 12 means the second page brought 2 items.
        all.scrollToPosition(9);
        TestSupport.layout(all);
        waitFor("the second page", () -> all.getAdapter().getItemCount() == 12);
        assertEquals("Welcome to the new employee app", title(all, 11));
        // Row 9 has no cover, so its image view is gone rather than left as an empty box.
        assertEquals(View.GONE, NewsSupport.row(all, 9).findViewById(R.id.news_row_image).getVisibility());

        ((ViewPager) news.getView().findViewById(R.id.news_pager)).setCurrentItem(1);
        RecyclerView popular = page(news, R.id.rv_popular_news);
        waitFor("popular news", () -> popular.getAdapter().getItemCount() == 10);
        assertEquals("Safety week starts Sunday", title(popular, 0));
        assertEquals("Ramadan store hours", title(popular, 1));
    }

    @Test
    public void searchNewsFromThreeLettersAndCloseBringsLatestBack() {
        // Shows that fewer than three letters send no search, that a longer word replaces the list
        // with its results, and that closing the search restores the latest list.
        StubServer server = TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);

        news.getView().findViewById(R.id.btn_news_search).performClick();
        EditText box = news.getView().findViewById(R.id.et_news_search);
        box.setText("Ei"); // would find one item if it were sent
        // After settling, the list still holds the 10 latest items, so the two-letter text changed
        // nothing.
        TestSupport.settle();
        assertEquals(10, all.getAdapter().getItemCount());
        box.setText("store");
        // Five letters are enough to search, and the list is replaced by the 2 matches instead of
        // having them appended.
        waitFor("the results", () -> all.getAdapter().getItemCount() == 2);
        assertEquals("Ramadan store hours", title(all, 0));
        assertEquals("Store opening in the north district", title(all, 1));
        TestSupport.answered(server, "api/searchNews", 2); // the results' next page

        // Closing the search refills the list with the first page of latest news, with the same
        // first row as before.
        news.getView().findViewById(R.id.btn_news_search_close).performClick();
        waitFor("the latest news again", () -> all.getAdapter().getItemCount() == 10);
        assertEquals("Ramadan store hours", title(all, 0));
    }

    @Test
    public void searchResultsPageOnAfterTheLatestNewsWereScrolledToTheirEnd() {
        StubServer server = TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);
        // The latest-news hit count is taken as a baseline, because sign-in and the home screen
        // may already have asked for it.
        int asked = server.hits("api/getLatestNews");
        // Laying out to row 9 reaches the end of the first page and asks for the second.
        NewsSupport.row(all, 9);
        waitFor("the second page", () -> all.getAdapter().getItemCount() == 12);
        // Row 11 is the end of the second page, so one more request is made, and the server
        // answers it with an empty third page.
        NewsSupport.row(all, 11);
        TestSupport.answered(server, "api/getLatestNews", asked + 2); // the empty third page

        news.getView().findViewById(R.id.btn_news_search).performClick();
        ((EditText) news.getView().findViewById(R.id.et_news_search)).setText("staff");
        // A new search starts from its own first page of 10, whatever the latest list had paged
        // through.
        waitFor("the first page of results", () -> all.getAdapter().getItemCount() == 10);
        // Reaching row 9 of the results asks for their second page, and the total of 11 shows the
        // search pages on by itself.
        NewsSupport.row(all, 9);
        waitFor("the second page of results", () -> all.getAdapter().getItemCount() == 11);
        assertEquals("Welcome to the new employee app", title(all, 10));
    }

    @Test
    public void searchWordsEditedAfterTheirResultsOrSearchedAfterAOneRowSearchStillPageOn() {
        StubServer server = TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);
        EditText box = news.getView().findViewById(R.id.et_news_search);
        news.getView().findViewById(R.id.btn_news_search).performClick();
        // Five letters start a search whose first page fills the list with 10 rows.
        box.setText("staff");
        waitFor("the first page of results", () -> all.getAdapter().getItemCount() == 10);
        box.getText().delete(2, 5); // edited as a keyboard does, to "st": the results and their next pages stay
        // Row 9 is still the last of the first results page, so reaching it loads one more result
        // and the total becomes 11.
        NewsSupport.row(all, 9);
        waitFor("the second page of results", () -> all.getAdapter().getItemCount() == 11);
        assertEquals("Welcome to the new employee app", title(all, 10));

        // A new word replaces the results, and a single match leaves one row.
        box.setText("Ramadan");
        waitFor("the one result", () -> all.getAdapter().getItemCount() == 1);
        TestSupport.answered(server, "api/searchNews", 5); // after staff's empty third page, its empty second
        // Searching the earlier word again starts over from its first page, so its second page is
        // fetched again instead of being treated as used up.
        box.setText("staff");
        waitFor("the first page again", () -> all.getAdapter().getItemCount() == 10);
        NewsSupport.row(all, 9);
        waitFor("the second page again", () -> all.getAdapter().getItemCount() == 11);
    }

    @Test
    public void theAllPageMadeAgainOrRestoredKeepsAndSearchesItsOwnList() {
        StubServer server = TestSupport.server();
        // The controller is kept so that recreate() can be called on the same activity later.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestSupport.signIn("1001", "Secret#2024")).setup();
        TestSupport.settle();
        NewsFragment news = newsTab(home.get());
        // page() is called on each poll, so the list is looked up again whenever the pager has
        // made its pages.
        waitFor("the latest news", () -> page(news, R.id.rv_all_news).getAdapter().getItemCount() == 10);
        // Baseline of latest-news requests, so the check after detach and attach counts only what
        // they add.
        int asked = server.hits("api/getLatestNews");
        FragmentManager pages = news.getChildFragmentManager();
        // A FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id plus ":"
        // plus the position, so position 0 is the all-news page.
        Fragment all = pages.findFragmentByTag("android:switcher:" + R.id.news_pager + ":0");
        pages.beginTransaction().detach(all).commitNow(); // as a pager does with a page out of reach
        pages.beginTransaction().attach(all).commitNow();
        // The request count is checked first; the list read after it still holds 10 rows, not 20.
        TestSupport.answered(server, "api/getLatestNews", asked + 1);
        assertEquals(10, page(news, R.id.rv_all_news).getAdapter().getItemCount());

        RecyclerView restoredList;
        synchronized (server) { // the server answers once the search is typed on the restored tab
            // recreate() destroys the activity and builds it again from its saved state, so the
            // news fragment comes back through the fragment manager and not through newsTab.
            home.recreate();
            NewsFragment restored = (NewsFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);
            // The restored tab is laid out before page() searches the pager's child fragments for
            // the list.
            TestSupport.layout(restored.getView());
            restoredList = page(restored, R.id.rv_all_news);
            ((EditText) restored.getView().findViewById(R.id.et_news_search)).setText("store");
        }
        // This wait runs after the synchronized block has been left, so the server can answer the
        // search typed on the restored page; "store" again yields 2 rows.
        waitFor("the results on the restored page", () -> restoredList.getAdapter().getItemCount() == 2);
    }

    @Test
    public void videoThumbnailsGoToTheirOwnRowAndAVideoWithoutPathShowsNone() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        NewsDetailActivity host = detail(1);
        // Collections.singletonList cannot be changed, so the rows are copied into an ArrayList
        // before they go to the adapter and to NewsSupport.rebound.
        List<News> rows = new ArrayList<>(Collections.singletonList(NewsSupport.withCover(News.class, "https://vimeo.com/100001")));
        ImageView image = NewsSupport.rebound(host, new NewsAdapter(rows, host), rows,
                NewsSupport.withCover(News.class, "news/team.png"), R.id.news_row_image);
        Object own = image.getTag(); // Glide keeps a view's request in its tag
        // Once the lookup has been answered, the tag must still hold the same request object; a
        // late thumbnail loaded into the view would have replaced it.
        TestSupport.answered(server, "vimeo/api/v2/video/100001.json", 1);
        assertSame(own, image.getTag());

        // A video page is built from media whose path is null; building it must not fail, and the
        // page still shows its video view.
        View slide = (View) new NewsSliderAdapter(Collections.singletonList(new Media(Media.VIDEO, null, "video/mp4", 0)), host)
                .instantiateItem(new FrameLayout(host), 0);
        assertEquals(View.VISIBLE, slide.findViewById(R.id.slider_video).getVisibility());
    }

    /**
     * Builds the detail screen for an item id passed as the "newsRid" extra. setup() runs create,
     * start and resume, and settling lets the first load finish. The server must already be
     * running and a user signed in.
     */
    static NewsDetailActivity detail(int newsRid) {
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("newsRid", newsRid)).setup().get();
        TestSupport.settle();
        return a;
    }

    /** The slider page at the pager's current item. */
    private static View currentPage(ViewPager pager) {
        TestSupport.layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no current page");
    }

    @Test
    public void readNewsItemWithBodyCountsAndItsMediaViewers() throws Exception {
        TestSupport.server();
        NewsFragment news = newsTab(NewsSupport.home("1001", "Secret#2024"));
        RecyclerView all = page(news, R.id.rv_all_news);
        waitFor("the latest news", () -> all.getAdapter().getItemCount() == 10);
        // Tapping the first row only starts the detail screen, so the started intent is read and
        // the screen is built from it with its extras.
        TestSupport.tapRow(all, 0);
        Intent open = TestSupport.nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());

        NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        waitFor("the item", () -> "Ramadan store hours".equals(text(d.getWindow().getDecorView(), R.id.tv_nd_title)));
        TextView body = d.findViewById(R.id.tv_nd_news);
        assertTrue(body.getText().toString().contains("During Ramadan stores open from 9 am to 2 am."));
        // The body is shown as Spanned text, and exactly one URLSpan means its single link
        // survived the formatting.
        assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class).length);
        assertEquals("1", text(d.getWindow().getDecorView(), R.id.tv_nd_likes));
        assertEquals("8", text(d.getWindow().getDecorView(), R.id.tv_nd_comments));

        // Slider: the video first, then the two images; an image opens the gallery at that image.
        ViewPager slider = d.findViewById(R.id.nd_pager);
        // Three slider pages: one video followed by two images.
        assertEquals(3, slider.getAdapter().getCount());
        slider.setCurrentItem(1, false);
        currentPage(slider).findViewById(R.id.slider_image).performClick();
        Intent gallery = TestSupport.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The slider position, 1, is carried to the gallery as its current item, and the gallery
        // page at that position is a photo page given the image's full address.
        assertEquals(1, gallery.getIntExtra(GalleryActivity.EXTRA_CURRENT_ITEM, -1));
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        TestSupport.settle();
        Fragment shown = g.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gallery_slider + ":1");
        assertTrue(shown instanceof GalleryPhotoViewFragment);
        assertEquals(AppConfig.MEDIA_URL + "news/store.png", shown.getArguments().getString("image_url"));

        // The video plays in the gallery's player from the file link the video host gives.
        slider.setCurrentItem(0, false);
        // The play button on the video page at position 0 starts the gallery with the video at its
        // position 0.
        currentPage(slider).findViewById(R.id.btn_play).performClick();
        GalleryActivity v = Robolectric.buildActivity(GalleryActivity.class, TestSupport.nextStarted()).setup().get();
        Fragment player = v.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gallery_slider + ":0");
        assertTrue(player instanceof GalleryVideoPlayerFragment);
        PlayerView playerView = player.getView().findViewById(R.id.video_view);
        waitFor("the player", () -> playerView.getPlayer() != null);
        // streamURL is private, so it is read by reflection; it holds the file link taken from the
        // video host, which the stub serves under SERVER_URL.
        Field stream = GalleryVideoPlayerFragment.class.getDeclaredField("streamURL");
        stream.setAccessible(true);
        assertEquals(AppConfig.SERVER_URL + "vimeo/files/100001.mp4", stream.get(player));
        // STATE_READY shows that the player could load and buffer the stub's file, not only that
        // it was built.
        waitFor("ready to play", () -> ((SimpleExoPlayer) playerView.getPlayer()).getPlaybackState() == Player.STATE_READY);

        // The PDF row opens the viewer on that file's address; the audio row opens the voice player.
        TestSupport.tapRow(d.findViewById(R.id.rv_pdf), 0);
        Intent pdf = TestSupport.nextStarted();
        // The intent carries the file path relative to the media address, and the viewer adds the
        // full address.
        assertEquals("news/ramadan-hours.pdf", pdf.getStringExtra("pdf"));
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, pdf).setup().get();
        // The loaded page ends with the full file address encoded by Uri.encode, so the file is
        // handed over inside another address and is not loaded directly.
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.wv_view)).getLastLoadedUrl()
                .endsWith(Uri.encode(AppConfig.MEDIA_URL + "news/ramadan-hours.pdf")));
        TestSupport.tapRow(d.findViewById(R.id.rv_audio), 0);
        // The audio row opens a dialog, whose voice player view shows the full audio address in
        // its first child.
        ViewGroup voice = ShadowDialog.getLatestDialog().findViewById(R.id.voicePlayerView);
        assertEquals(AppConfig.MEDIA_URL + "news/ceo-message.mp3", ((TextView) voice.getChildAt(0)).getText().toString());

        // An unknown item: the no-record layout; SaadaAPI.formatError words every refusal the same way.
        NewsDetailActivity gone = detail(999);
        // A refused item id gives this toast, then shows the no-record layout and hides the scroll
        // view.
        assertEquals("Unable to process your request!", TestSupport.lastToast());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.Ll_no_record).getVisibility());
        assertEquals(View.GONE, gone.findViewById(R.id.scroll_view).getVisibility());
    }

    @Test
    public void likeNewsItemIsKeptAndLikersListOpensProfiles() {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        NewsDetailActivity d = detail(12);
        View root = d.getWindow().getDecorView();
        // The click updates the count from 1 to 2 and the label at once, before the server
        // answers; settling afterwards lets the request reach it.
        d.findViewById(R.id.cb_nd_like).performClick();
        assertEquals("2", text(root, R.id.tv_nd_likes));
        assertEquals("2 Likes", text(root, R.id.tv_view_likes));
        TestSupport.settle();

        // A fresh screen loads from the server, so the count 2 and the checked box show that the
        // like was stored.
        NewsDetailActivity again = detail(12);
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.tv_nd_likes));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_nd_like)).isChecked());
        again.findViewById(R.id.tv_view_likes).performClick();
        TestSupport.settle();
        UserLikeDetailsFragment likes = NewsSupport.dialog(again);
        RecyclerView likers = likes.getView().findViewById(R.id.recycler_user_liked);
        waitFor("the likers", () -> likers.getAdapter().getItemCount() == 2);
        assertEquals("Amina Haddad", text(NewsSupport.row(likers, 0), R.id.item_name));
        assertEquals("Nadia Saleh", text(NewsSupport.row(likers, 1), R.id.item_name));
        // The second liker's row starts the profile screen with that employee's id, 5, as
        // "empRid".
        NewsSupport.row(likers, 1).performClick();
        Intent profile = TestSupport.nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(5, profile.getIntExtra("empRid", 0));

        again.findViewById(R.id.cb_nd_like).performClick();
        TestSupport.settle();
        // After the unlike has settled, a freshly loaded screen shows the count back at 1.
        assertEquals("1", text(detail(12).getWindow().getDecorView(), R.id.tv_nd_likes));

        detail(1).findViewById(R.id.tv_view_likes).performClick();
        // An item with no likes shows a toast instead of opening the likers dialog.
        assertEquals("No Likes", TestSupport.lastToast());
    }

    /** Opens the comments of a news item from its detail screen. */
    private static CommentFragment comments(NewsDetailActivity d) {
        // Clicking the comment count opens the comments as a dialog fragment, which
        // NewsSupport.dialog then returns.
        d.findViewById(R.id.tv_nd_comments).performClick();
        TestSupport.settle();
        return NewsSupport.dialog(d);
    }

    /**
     * The group count is the number of top-level comments; replies are children of their group.
     */
    private static int groups(CommentFragment c) {
        return ((ExpandableListView) c.getView().findViewById(R.id.exp_view_comments)).getExpandableListAdapter().getGroupCount();
    }

    /**
     * Types the text, presses post and settles, so a toast or a reload has happened when it
     * returns.
     */
    private static void post(CommentFragment c, String text) {
        ((EditText) c.getView().findViewById(R.id.et_comment_field)).setText(text);
        c.getView().findViewById(R.id.btn_post_comment).performClick();
        TestSupport.settle();
    }

    @Test
    public void commentRepliesMentionsAndTheChecksOnPosting() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        // Sets the abusive word list, the message shown when one is used, and turns mention pushes
        // on, before the screen reads its settings.
        NewsSupport.configure("stupid,idiot", "MESSAGE_ON_ABUSIVE_WORDS", "Please keep it polite", "COMMENT_PUSH_NOTIF_ENABLED", "1");
        NewsDetailActivity d = detail(12);
        CommentFragment c = comments(d);
        View root = c.getView();
        waitFor("the comments", () -> groups(c) == 2);
        assertEquals("Will the pharmacy follow the same hours?", text(NewsSupport.commentRow(root, 0), R.id.tv_cmrow_comment));
        assertEquals("Nadia Saleh", text(NewsSupport.commentRow(root, 1), R.id.tv_cmrow_name));

        // Spaces alone count as empty, so the text is trimmed before the check.
        post(c, "   ");
        assertEquals("Enter comment!", TestSupport.lastToast());
        // The upper-case word is still caught, so the match ignores case, and the group count
        // stays at 2.
        post(c, "This is STUPID");
        assertEquals("Please keep it polite", TestSupport.lastToast());
        assertEquals(2, groups(c));

        // Replies: five at a time, "more" for the rest.
        NewsSupport.commentRow(root, 1).findViewById(R.id.btn_cmrow_view_replies).performClick();
        TestSupport.settle();
        ExpandableListView list = root.findViewById(R.id.exp_view_comments);
        // The first reply page holds five rows of the second comment's replies.
        waitFor("the replies", () -> list.getExpandableListAdapter().getChildrenCount(1) == 5);
        assertEquals("Reply number 1", text(NewsSupport.replyRow(root, 1, 0), R.id.tv_csubrow_comment));
        // The more button on the fifth reply loads the next page, and a sixth reply shows that one
        // more existed.
        NewsSupport.replyRow(root, 1, 4).findViewById(R.id.btn_cmsubrow_more).performClick();
        waitFor("more replies", () -> list.getExpandableListAdapter().getChildrenCount(1) == 6);

        // A reply to Nadia's comment starts with a mention of her.
        NewsSupport.commentRow(root, 1).findViewById(R.id.btn_cmrow_comment).performClick();
        // Replying sets a reply bar naming the author and prefills the field with a mention
        // followed by a space.
        assertEquals("Add a reply to Nadia Saleh", text(root, R.id.tv_comment_reply));
        CommentEditText field = root.findViewById(R.id.et_comment_field);
        assertEquals("@Nadia Saleh ", field.getText().toString());
        field.append("see you there");
        root.findViewById(R.id.btn_post_comment).performClick();
        // After the reply is posted the group's replies are loaded again as a first page of five,
        // and the reply bar is hidden.
        waitFor("the reply", () -> list.getExpandableListAdapter().getChildrenCount(1) == 5);
        assertEquals(View.GONE, root.findViewById(R.id.comment_reply).getVisibility());

        // A new comment mentioning a colleague picked from the search: stored with it, shown as a mention, pushed.
        field.setText("");
        field.append("@Kar");
        // Moves the main looper clock 400 ms ahead, so tasks posted with a delay up to that time
        // run and the colleague lookup for the typed text can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The candidate popup is a private field, read by reflection until it exists and shows.
        Field popup = CommentEditText.class.getDeclaredField("candidatePopup");
        popup.setAccessible(true);
        waitFor("the colleagues found", () -> {
            try {
                return popup.get(field) != null && ((ListPopupWindow) popup.get(field)).isShowing();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((ListPopupWindow) popup.get(field)).performItemClick(0);
        assertEquals("@Karim Aziz ", field.getText().toString());
        field.append("the new bread is great");
        root.findViewById(R.id.btn_post_comment).performClick();
        // The new comment adds a third group and is shown first, in row 0.
        waitFor("the new comment", () -> groups(c) == 3);
        TextView shown = NewsSupport.commentRow(root, 0).findViewById(R.id.tv_cmrow_comment);
        assertEquals("@Karim Aziz the new bread is great", shown.getText().toString());
        // One ClickableSpan starting at offset 0 means the mention at the start of the text became
        // a link.
        ClickableSpan[] link = ((Spanned) shown.getText()).getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, link.length);
        assertEquals(0, ((Spanned) shown.getText()).getSpanStart(link[0]));
        // Clicking the mention opens the profile of that colleague, whose id is 6.
        link[0].onClick(shown);
        assertEquals(6, TestSupport.nextStarted().getIntExtra(ProfileActivity.EXTRA_EMP_RID, 0));
        // The stub push module records what it sent per device token, and one message to the
        // mentioned colleague's token is expected.
        waitFor("the mention push", () -> server.module(FcmApi.class).sentTo("karims-phone-token").size() == 1);
        JsonObject push = server.module(FcmApi.class).sentTo("karims-phone-token").get(0);
        assertEquals("Amina Haddad mentioned you in a comment!", push.getAsJsonObject("notification").get("title").getAsString());
        // context_rid carries the news item id, 12, so the push leads back to this item.
        assertEquals("12", push.getAsJsonObject("data").get("context_rid").getAsString());

        // Closing the comments reloads the item: two more comments, the abusive one held back.
        c.dismiss();
        TestSupport.settle();
        assertEquals("10", text(d.getWindow().getDecorView(), R.id.tv_nd_comments));
    }

    @Test
    public void likeAndUnlikeACommentSeeWhoLikedItAndDeleteOwnComment() {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        CommentFragment c = comments(detail(12));
        View root = c.getView();
        waitFor("the comments", () -> groups(c) == 2);
        View nadia = NewsSupport.commentRow(root, 1);
        // Another user's comment keeps its delete button invisible, so the row's layout does not
        // shift.
        assertEquals(View.INVISIBLE, nadia.findViewById(R.id.btn_cmrow_delete).getVisibility());
        assertEquals("1 Likes", text(nadia, R.id.tv_cmrow_likes_count));
        nadia.findViewById(R.id.cb_cmrow_like).performClick();
        TestSupport.settle();

        CommentFragment again = comments(detail(12));
        View root2 = again.getView();
        waitFor("the comments", () -> groups(again) == 2);
        View liked = NewsSupport.commentRow(root2, 1);
        // A freshly loaded dialog shows the like stored: the count rose from 1 to 2 and the box is
        // checked.
        assertEquals("2 Likes", text(liked, R.id.tv_cmrow_likes_count));
        assertTrue(((CheckBox) liked.findViewById(R.id.cb_cmrow_like)).isChecked());
        // Comment likers are listed in a card inside the same dialog, not in a new one.
        liked.findViewById(R.id.tv_cmrow_likes_count).performClick();
        RecyclerView likers = root2.findViewById(R.id.recycler_user_liked);
        waitFor("who liked the comment", () -> likers.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, root2.findViewById(R.id.cv_like).getVisibility());
        assertEquals("Amina Haddad", text(NewsSupport.row(likers, 0), R.id.item_name));
        assertEquals("Layla Nasser", text(NewsSupport.row(likers, 1), R.id.item_name));
        root2.findViewById(R.id.btn_cs_close_like).performClick();
        // Pressing like again on the liked comment removes the like, so the next load shows 1
        // Likes again.
        NewsSupport.commentRow(root2, 1).findViewById(R.id.cb_cmrow_like).performClick();
        TestSupport.settle();

        CommentFragment third = comments(detail(12));
        View root3 = third.getView();
        waitFor("the comments", () -> groups(third) == 2);
        assertEquals("1 Likes", text(NewsSupport.commentRow(root3, 1), R.id.tv_cmrow_likes_count));
        View own = NewsSupport.commentRow(root3, 0);
        own.findViewById(R.id.tv_cmrow_likes_count).performClick();
        // The user's own comment has no likes, so clicking its count shows a toast and no list.
        assertEquals("No Likes", TestSupport.lastToast());
        own.findViewById(R.id.btn_cmrow_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage().toString());
        // Confirming with the positive button deletes the comment; the group goes from the open
        // list at once.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("Deleted!", TestSupport.lastToast());
        assertEquals(1, groups(third));
        // A new load showing one comment confirms that the server deleted it.
        CommentFragment fourth = comments(detail(12));
        waitFor("the comments", () -> groups(fourth) == 1);
        assertEquals("Great news for the night shift!", text(NewsSupport.commentRow(fourth.getView(), 0), R.id.tv_cmrow_comment));
    }

    /** Finds 4, 28, 49 and 44: video pages of the gallery, a file of the admin folder and a video host link. */
    @Test
    public void galleryPlaysAnAdminVideoFileAgainAfterReturningAndAVideoHostPageKeepsOnePlayer() throws Exception {
        // Plays a broadcast video file, returns to the screen and checks it plays again. Then
        // shows that a video host page rebuilt while its lookup runs keeps only one live player.
        TestSupport.server();
        Field stream = GalleryVideoPlayerFragment.class.getDeclaredField("streamURL");
        stream.setAccessible(true);
        // EXTRA_Broadcast marks the media as a broadcast, so its path is resolved against
        // ADMIN_MEDIA_URL.
        ActivityController<GalleryActivity> file = Robolectric.buildActivity(GalleryActivity.class,
                galleryOf("broadcasts/store-tour.mp4").putExtra(GalleryActivity.EXTRA_Broadcast, 1)).setup();
        Fragment page = videoPage(file.get());
        assertEquals(AppConfig.ADMIN_MEDIA_URL + "broadcasts/store-tour.mp4", stream.get(page));
        PlayerView fileView = page.getView().findViewById(R.id.video_view);
        assertTrue("playing", ((SimpleExoPlayer) fileView.getPlayer()).getPlayWhenReady());
        // These steps take the activity away and back as leaving and returning to the app does;
        // the player must be playing again, not idle.
        file.pause().stop().restart().start().resume();
        SimpleExoPlayer again = (SimpleExoPlayer) fileView.getPlayer();
        assertTrue("playing again", again.getPlayWhenReady() && again.getPlaybackState() != Player.STATE_IDLE);

        GalleryActivity host = Robolectric.buildActivity(GalleryActivity.class, galleryOf("https://vimeo.com/100001")).setup().get();
        Fragment hostPage = videoPage(host);
        waitFor("the player", () -> ((PlayerView) hostPage.getView().findViewById(R.id.video_view)).getPlayer() != null);
        // Detaching and re-attaching rebuilds the page's view and runs its resume path while the
        // host lookup runs again.
        host.getSupportFragmentManager().beginTransaction().detach(hostPage).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(hostPage).commitNow();
        PlayerView hostView = hostPage.getView().findViewById(R.id.video_view);
        SimpleExoPlayer onResume = (SimpleExoPlayer) hostView.getPlayer();
        // The player built on resume is replaced once the lookup answers, and after settling the
        // replaced one must be idle.
        waitFor("the new lookup's player", () -> hostView.getPlayer() != onResume);
        TestSupport.settle();
        assertEquals("the player built on resume is released", Player.STATE_IDLE, onResume.getPlaybackState());
    }

    /**
     * Gallery intent holding one video media item with the given path.
     */
    private static Intent galleryOf(String videoPath) {
        ArrayList<IdeaMedia> media = new ArrayList<>();
        media.add(new IdeaMedia(2, videoPath, "video/mp4", 0));
        return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putParcelableArrayListExtra(GalleryActivity.EXTRA_MEDIA_URL_LIST, media);
    }

    private static Fragment videoPage(GalleryActivity gallery) {
        // The gallery's pager tags its first page as position 0; that page must be the video
        // player fragment.
        Fragment page = gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gallery_slider + ":0");
        assertTrue(page instanceof GalleryVideoPlayerFragment);
        return page;
    }

    /** Find 5: the PDF viewer restored in a new app process, where the shared address is empty. */
    @Test
    public void pdfViewerRestoredInANewProcessShowsItsDocumentAgain() throws Exception {
        // Shows the PDF viewer reopening its document from saved state after the shared static
        // address has been cleared.
        TestSupport.server();
        // The seed PDF is copied into the app's cache folder, so a file address can point at it.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "staff-discount.pdf");
        Files.copy(Paths.get("stubs/server/seed/files/saada/app/docs/staff-discount.pdf"), pdf.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The viewer reads its document from this static field, so it is set only while the first
        // viewer is built and saves its state.
        ConstantVariable.uri = Uri.fromFile(pdf);
        Bundle saved = new Bundle();
        Robolectric.buildActivity(ViewPdfActivity.class).setup().saveInstanceState(saved);
        // Clearing the field acts like a new process, where statics start empty and only the saved
        // bundle remains.
        ConstantVariable.uri = null;

        ViewPdfActivity restored =
                Robolectric.buildActivity(ViewPdfActivity.class).setup(saved).get();
        TestSupport.settle();
        // The title is the file name followed by the page counter, so "1 / " shows the document
        // was opened again at its first page.
        assertTrue(restored.getTitle().toString().startsWith("staff-discount.pdf 1 / "));
    }
}
