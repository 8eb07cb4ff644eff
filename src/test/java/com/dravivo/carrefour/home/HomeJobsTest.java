/*
 * Robolectric tests of what HomeActivity does on each entry after a real sign-in. Each test takes
 * the stub server from TestSupport.server and gets the home intent from HomeSteps.signIn. It then
 * re-enters the screen with that same intent to see what a later start does. Between entries,
 * tests edit the server modules' JSON state (HomeApi, NewsApi, BroadcastApi) to change what the
 * app receives, and read hit counters and module state to see what it sent. The covered areas are
 * configuration, the update gate, the push token, the broadcast and notification sync, dashboard
 * news and offline retry, the happiness meter, consent, staff search, tabs and back handling. Two
 * tests hold a route on a CountDownLatch so its answer arrives after the screen has changed.
 */
package com.dravivo.carrefour.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.chat.ChatFragment;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.ReviewTracker;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.news.NewsDetailActivity;
import com.dravivo.carrefour.news.NewsFragment;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.profile.ProfileSearchActivity;
import com.dravivo.carrefour.util.AppData;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BroadcastApi;
import stubserver.HomeApi;
import stubserver.NewsApi;
import stubserver.StubServer;

/** Issue 4: what HomeActivity does on entry and the dashboard's jobs, after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The application context that AppData, ServerConfig and SAADADB are read through.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static AlertDialog updateDialog() {
        // Returns the newest alert dialog only when it is showing and contains the app_update_desc
        // view, so other dialogs such as the exit prompt never count as the update dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.app_update_desc) != null ? d : null;
    }

    @Test
    public void configurationIsStoredAndReadBackAndAnErrorStillShowsTheDashboard() {
        StubServer server = TestSupport.server();
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeSteps.enter(home);
        // The configuration read on entry must be stored, including the abusive word list and the
        // poll duration.
        assertTrue(AppData.getAbusiveWords(app).contains("stupid"));
        assertEquals("Your post will appear after review by the moderators.", ServerConfig.getAbusiveWordDisplayMessage(app));
        assertEquals("15", ServerConfig.getString(app, ServerConfig.APP_POLL_DURATION));

        // With the configuration marked unavailable, the next entry must show the error toast and
        // still land on the dashboard tab.
        server.module(HomeApi.class).configuration.addProperty("available", false);
        HomeActivity again = HomeSteps.enter(home);
        assertEquals("Unable to process your request!", TestSupport.lastToast());
        assertTrue(HomeSteps.tab(again) instanceof DashboardFragment);
    }

    @Test
    public void updateGateOffersSkipForANewerReleaseAndNothingElseWhenForced() {
        StubServer server = TestSupport.server();
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeSteps.enter(home);
        // Each entry makes one update check; a release list with nothing newer shows no dialog.
        assertEquals(1, server.hits("api/checkForAndroidUpdates"));
        assertNull("this build is the newest: no dialog", updateDialog());

        JsonArray releases = server.module(HomeApi.class).releases;
        // Puts a release with versionCode 26 before the existing ones.
        JsonArray newest = new JsonArray();
        newest.add(JsonParser.parseString("{\"versionCode\":26,\"isSupported\":1,\"title\":\"Staff app 2.6\",\"description\":\"Faster chat.\"}"));
        newest.addAll(releases);
        while (releases.size() > 0) releases.remove(0);
        releases.addAll(newest);
        HomeSteps.enter(home);
        AlertDialog offer = updateDialog();
        assertNotNull(offer);
        // The offer shows the new release's description and a visible "Skip" button, and can be
        // cancelled.
        assertEquals("Faster chat.", ((TextView) offer.findViewById(R.id.app_update_desc)).getText().toString());
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Skip", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertFalse(offer.isShowing());

        // Index 1 is the release right after the one prepended. With it marked unsupported, the
        // next entry must show the forced dialog: no Skip button and not cancelable.
        releases.get(1).getAsJsonObject().addProperty("isSupported", 0);
        HomeSteps.enter(home);
        AlertDialog forced = updateDialog();
        assertNotNull(forced);
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void pushTokenIsSentOnlyWhenChangedAndTheTopicSubscribedOnce() throws Exception {
        StubServer server = TestSupport.server();
        HomeApi homeApi = server.module(HomeApi.class);
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeSteps.enter(home);
        // The token the instance ID service hands out, which the app is expected to send for 1001.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        TestSupport.waitFor("the token on the server", () -> token.equals(homeApi.firebaseId("1001")));
        assertEquals(token, AppData.getFirebaseToken(app));
        assertTrue(AppData.isSubscribed(app));

        HomeSteps.enter(home);
        // A second entry with the same token must not call updateFirebaseId again, so the count
        // stays at 1.
        assertEquals("an unchanged token is not sent again", 1, server.hits("api/updateFirebaseId"));

        // Deleting the instance ID makes the next getInstanceId return a renewed token, which must
        // be sent on the next entry.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String renewed = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        HomeSteps.enter(home);
        TestSupport.waitFor("the new token on the server", () -> renewed.equals(homeApi.firebaseId("1001")));
        assertEquals(2, server.hits("api/updateFirebaseId"));
    }

    @Test
    public void entrySyncsBroadcastsAndNotificationsSinceTheCursorsAndBadgesChatAndBell() throws Exception {
        StubServer server = TestSupport.server();
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeActivity activity = HomeSteps.enter(home);
        // The notification fetch cursor is stored once that sync finishes, so a non-empty value
        // marks the sync as done.
        TestSupport.waitFor("the notifications", () -> !AppData.get(app, AppData.NOTIFICATION_FETCH_DATE_TIME).isEmpty());
        Set<Integer> stored = new HashSet<>();
        for (BroadcastMessage m : SAADADB.getMessages(app)) stored.add(m.getBmRid());
        // Only broadcasts 1 and 3 are stored, because only their audience includes employee 1001.
        assertEquals("only the broadcasts whose audience holds Amina", new HashSet<>(java.util.Arrays.asList(1, 3)), stored);
        assertEquals(8, SAADADB.getNotifications(app, 1).size());
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // Unread items switch the chat tab to nav_chat_notif, and new notifications put the
        // layered icon on the bell. resourceOf maps each drawable back to its resource id.
        assertEquals(R.drawable.nav_chat_notif, HomeSteps.resourceOf(nav.getMenu().findItem(R.id.action_chat).getIcon()));
        android.widget.ImageButton bell = activity.findViewById(R.id.btn_home_notification);
        assertEquals(R.drawable.icon_notification_layer, HomeSteps.resourceOf(bell.getDrawable()));

        // Everything read; the next entry asks only for what came since.
        SAADADB.markMessagesAsRead(app);
        SAADADB.markNotificationAsRead(app);
        // A broadcast with all three lists empty, which the test expects to reach 1001.
        server.module(BroadcastApi.class).addBroadcast("<p>Stock count on Friday.</p>", null, new JsonArray(), new JsonArray(), new JsonArray());
        HomeSteps.enter(home);
        // An unread count of 1 means only the new broadcast was added; after settling, the count
        // must still be 1 and there must be no new notification.
        TestSupport.waitFor("the new broadcast", () -> unread() == 1);
        TestSupport.settle();
        assertEquals(1, unread());
        assertFalse(SAADADB.hasNewNotifications(app));
    }

    private int unread() {
        // Wraps getUnreadCount's checked exception, so the call can sit inside the waitFor lambda.
        try {
            return SAADADB.getUnreadCount(app);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void dashboardGreetsShowsTheLatestNewsOpensOneAndOfflineOffersRetry() {
        StubServer server = TestSupport.server();
        List<JsonObject> news = new ArrayList<>(server.module(NewsApi.class).news);
        // Copies the server's news and orders it newest first by comparing the publishedDate
        // strings, to predict the dashboard's first item.
        news.sort(Comparator.comparing((JsonObject n) -> n.get("publishedDate").getAsString()).reversed());
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeActivity activity = HomeSteps.enter(home);
        assertEquals("Hello, Amina!", ((TextView) activity.findViewById(R.id.tv_greetings)).getText().toString());
        RecyclerView whatsNew = activity.findViewById(R.id.rv_whats_new);
        // The dashboard lists at most ten items, so the expected count is the smaller of 10 and
        // the number of news items.
        TestSupport.waitFor("the latest news", () -> whatsNew.getAdapter().getItemCount() == Math.min(10, news.size()));
        TestSupport.settle();
        TextView first = whatsNew.getLayoutManager().findViewByPosition(0).findViewById(R.id.whats_new_header);
        assertEquals("newest first", news.get(0).get("title").getAsString(), first.getText().toString());
        // Tapping the first row must open NewsDetailActivity with that item's newsRid.
        TestSupport.tapRow(whatsNew, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(news.get(0).get("newsRid").getAsInt(), detail.getIntExtra("newsRid", -1));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; setting the active network to
        // null makes the next entry see no connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity offline = HomeSteps.enter(home);
        // Offline, the no-internet panel shows and both the news list and the bottom navigation
        // are hidden.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.Ll_no_internet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.rv_whats_new).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.bottom_navigation).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, Retry must show the list and navigation again and load the news
        // anew.
        TestSupport.click(offline, R.id.bt_retry);
        TestSupport.settle();
        assertEquals(View.GONE, offline.findViewById(R.id.Ll_no_internet).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.rv_whats_new).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.bottom_navigation).getVisibility());
        RecyclerView again = offline.findViewById(R.id.rv_whats_new);
        TestSupport.waitFor("the news after retry", () -> again.getAdapter().getItemCount() == Math.min(10, news.size()));
    }

    @Test
    public void happinessMeterSendsTheAnswerKeepsTheTrackerAndComesOnceADay() {
        StubServer server = TestSupport.server();
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeActivity activity = HomeSteps.enter(home);
        HappinessFragment meter = HomeSteps.shown(activity, HappinessFragment.class);
        assertNotNull(meter);
        // The meter is a dialog that cannot be dismissed without an answer.
        assertFalse(meter.isCancelable());
        meter.getView().findViewById(R.id.btn_happiness_happy).performClick();
        TestSupport.waitFor("the stored answer", () -> AppData.getHappinessResponse(app) != null);
        // The HAPPY answer is kept locally, and the server tracker for 1001 records today's date.
        assertEquals(ReviewTracker.HAPPY, AppData.getHappinessResponse(app).getReviewType());
        assertEquals(LocalDate.now().toString(), server.module(HomeApi.class).tracker("1001").get("reviewDate").getAsString());
        TestSupport.settle();
        assertNull(HomeSteps.shown(activity, HappinessFragment.class));

        HomeActivity later = HomeSteps.enter(home);
        // On a later entry the same day, no meter is shown.
        assertNull("no second meter today", HomeSteps.shown(later, HappinessFragment.class));
    }

    @Test
    public void sadAnswerAsksFeedbackAndAfterThreeSadDaysAsksWhetherTheIssueIsResolved() {
        StubServer server = TestSupport.server();
        HomeApi homeApi = server.module(HomeApi.class);
        JsonObject tracker = homeApi.tracker("1001");
        // Two earlier sad answers and a first review date HAPPINESS_ISSUE_POPUP_DAYS + 1 days ago
        // make the next sad answer the third one, given after the issue period.
        tracker.addProperty("sadCount", 2);
        tracker.addProperty("firstReviewDate", LocalDate.now().minusDays(AppConfig.HAPPINESS_ISSUE_POPUP_DAYS + 1).toString());
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeActivity activity = HomeSteps.enter(home);
        HomeSteps.shown(activity, HappinessFragment.class).getView().findViewById(R.id.btn_happiness_sad).performClick();
        TestSupport.settle();
        FeedbackFragment feedback = HomeSteps.shown(activity, FeedbackFragment.class);
        assertNotNull(feedback);
        // Submitting empty feedback shows a toast and sends no review.
        feedback.getView().findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("Please enter your feedback!", TestSupport.lastToast());
        assertEquals(0, homeApi.reviews.size());

        ((EditText) feedback.getView().findViewById(R.id.et_feedback_field)).setText("Too many night shifts");
        feedback.getView().findViewById(R.id.btn_feedback_submit).performClick();
        TestSupport.waitFor("the stored sad answer", () -> AppData.getHappinessResponse(app) != null);
        assertEquals("Too many night shifts", homeApi.reviews.get(0).get("comments").getAsString());
        // The stored sad count is 2 + 1 = 3, and the server now has an OPEN issue.
        assertEquals(3, AppData.getHappinessResponse(app).getSadCount());
        assertEquals("OPEN", homeApi.issues.get(0).get("status").getAsString());

        // On the next entry a dialog asks whether the issue is resolved and cannot be cancelled.
        // Its positive button must mark the issue RESOLVED and reset the sad count to 0.
        HomeSteps.enter(home);
        AlertDialog revisit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(revisit.isShowing());
        assertFalse(shadowOf(revisit).isCancelable());
        revisit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the issue closed", () -> "RESOLVED".equals(homeApi.issues.get(0).get("status").getAsString()));
        TestSupport.settle();
        assertEquals(0, AppData.getHappinessResponse(app).getSadCount());

        HomeActivity next = HomeSteps.enter(home);
        assertNull(HomeSteps.shown(next, HappinessFragment.class));
        // The latest dialog is still the same instance, so no new question was shown.
        assertTrue("not asked again", ShadowAlertDialog.getLatestAlertDialog() == revisit);
    }

    @Test
    public void consentShowsUndismissableUntilAgreedAndNotAgain() {
        StubServer server = TestSupport.server();
        // Employee 1005 has not consented yet, so the consent fragment appears and cannot be
        // cancelled.
        Intent home = HomeSteps.signIn("1005", "Nadia#2024");
        HomeActivity activity = HomeSteps.enter(home);
        ConsentFragment consent = HomeSteps.shown(activity, ConsentFragment.class);
        assertNotNull(consent);
        assertFalse(consent.isCancelable());
        consent.getView().findViewById(R.id.agree_button).performClick();
        TestSupport.waitFor("the consent dismissed", () -> HomeSteps.shown(activity, ConsentFragment.class) == null);
        assertEquals("Thank you for your consent", TestSupport.lastToast());
        assertTrue(server.module(HomeApi.class).hasConsented("1005"));

        // The consent check count is taken before re-entering, so the wait below sees this entry's
        // request. Once it is answered, no consent fragment may appear.
        int asked = server.hits("api/hasConsented");
        HomeActivity later = HomeSteps.enter(home);
        TestSupport.waitFor("the consent check", () -> server.hits("api/hasConsented") > asked);
        TestSupport.settle();
        assertNull(HomeSteps.shown(later, ConsentFragment.class));
    }

    @Test
    public void staffDirectorySearchesFromThreeLettersAndOpensAProfile() {
        StubServer server = TestSupport.server();
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        HomeActivity activity = HomeSteps.enter(home);
        // Tapping the dashboard field starts ProfileSearchActivity rather than searching on the
        // dashboard.
        TestSupport.click(activity, R.id.et_dashboard_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileSearchActivity.class.getName(), search.getComponent().getClassName());
        ProfileSearchActivity screen = Robolectric.buildActivity(ProfileSearchActivity.class, search).setup().get();
        TextView count = screen.findViewById(R.id.tv_profile_search_count);

        // Two letters make no searchEmployees request and show "No results found".
        TestSupport.type(screen, R.id.etxt_search, "Sa");
        TestSupport.settle();
        assertEquals(0, server.hits("api/searchEmployees"));
        assertEquals("No results found", count.getText().toString());

        // "Saleh" is long enough to search, and its one result opens ProfileActivity with employee
        // 1005 in the "emp" extra.
        TestSupport.type(screen, R.id.etxt_search, "Saleh");
        TestSupport.waitFor("the results", () -> "1 profiles found".equals(count.getText().toString()));
        TestSupport.settle();
        RecyclerView results = screen.findViewById(R.id.rv_profile_search);
        results.getLayoutManager().findViewByPosition(0).findViewById(R.id.parent_view).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1005", ((Employee) profile.getSerializableExtra("emp")).getEmpId());

        TestSupport.type(screen, R.id.etxt_search, "Zebra");
        TestSupport.waitFor("no match", () -> "No results found".equals(count.getText().toString()));
    }

    @Test
    public void bottomTabsSwitchTheNewsButtonOpensNewsAndBackOnTheDashboardAsksToExit() {
        TestSupport.server();
        // Empties the chat database so the chat tab shows nothing left from earlier data.
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        Intent home = HomeSteps.signIn("1003", "Admin#2024");
        HomeActivity activity = HomeSteps.enter(home);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.action_news);
        TestSupport.settle();
        assertTrue(HomeSteps.tab(activity) instanceof NewsFragment);
        nav.setSelectedItemId(R.id.action_chat);
        TestSupport.settle();
        assertTrue(HomeSteps.tab(activity) instanceof ChatFragment);
        nav.setSelectedItemId(R.id.action_more);
        TestSupport.settle();
        assertTrue(HomeSteps.tab(activity) instanceof MoreFragment);
        // Back on any other tab returns to the dashboard and selects the home item.
        activity.onBackPressed();
        TestSupport.settle();
        assertTrue("Back on another tab returns to the dashboard", HomeSteps.tab(activity) instanceof DashboardFragment);
        assertEquals(R.id.action_home, nav.getSelectedItemId());

        // The dashboard's news button switches to the news tab and keeps the navigation selection
        // in step.
        TestSupport.click(activity, R.id.dashboard_news_btn);
        TestSupport.settle();
        assertTrue(HomeSteps.tab(activity) instanceof NewsFragment);
        assertEquals(R.id.action_news, nav.getSelectedItemId());
        nav.setSelectedItemId(R.id.action_home);
        TestSupport.settle();

        // Back on the dashboard asks before exiting: the activity keeps running until the positive
        // button is pressed.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit from the application?", shadowOf(exit).getMessage().toString());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(activity.isFinishing());
    }

    /** Finds 6 and 29: the system recreates the dashboard, then a consent answer comes after the user left it. */
    @Test
    public void recreatedDashboardShowsAndAConsentAnswerAfterItWasLeftIsDropped() {
        StubServer server = TestSupport.server();
        Intent home = HomeSteps.signIn("1001", "Secret#2024");
        // Built directly instead of through HomeSteps.enter, so the controller is kept for
        // recreate.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
        TestSupport.waitFor("the dashboard", () -> HomeSteps.tab(c.get()) instanceof DashboardFragment);
        TestSupport.settle();
        CountDownLatch held = new CountDownLatch(1);
        // From here on, every consent check is held until the latch is released or ten seconds
        // pass, and is then answered with consent required.
        server.route("api/hasConsented", r -> {
            await(held);
            return StubServer.ok("Consent required", false);
        });
        c.recreate(); // a rotation: the dashboard comes back through its no-argument constructor
        HomeActivity rotated = c.get();
        TestSupport.settle();
        assertTrue(HomeSteps.tab(rotated) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.bottom_navigation).getVisibility());

        ((BottomNavigationView) rotated.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_news);
        TestSupport.settle();
        held.countDown();
        // Waits for the second answer: the first came before the route was replaced, the second is
        // the held one. It must show no consent on the news tab.
        TestSupport.answered(server, "api/hasConsented", 2);
        assertTrue(HomeSteps.tab(rotated) instanceof NewsFragment);
        assertNull(HomeSteps.shown(rotated, ConsentFragment.class));
    }

    /** Find 11: the video's row is taken for a later item before its thumbnail arrives. */
    @Test
    public void videoThumbnailArrivingAfterItsRowWasReusedIsNotShownOnTheLaterItem() throws Exception {
        StubServer server = TestSupport.server();
        CountDownLatch held = new CountDownLatch(1);
        // Every thumbnail lookup under this prefix is held until the latch is released, then
        // answered with a thumbnail under MEDIA_URL.
        server.routePrefix("vimeo/api/v2/video/", r -> {
            await(held);
            return StubServer.json(200, JsonParser.parseString("[{\"thumbnail_large\":\"" + AppConfig.MEDIA_URL + "news/thumb-100001.png\"}]"));
        });
        HomeActivity activity = HomeSteps.enter(HomeSteps.signIn("1001", "Secret#2024"));
        RecyclerView whatsNew = activity.findViewById(R.id.rv_whats_new);
        TestSupport.waitFor("the latest news", () -> whatsNew.getAdapter().getItemCount() == 10);
        // With no item view cache, rows scrolled out of sight are recycled at once and bound to
        // other items.
        whatsNew.setItemViewCacheSize(0);
        // Each scroll moves the horizontal list by its own width; after the first one, adapter
        // position 1 is the video item.
        whatsNew.scrollBy(whatsNew.getWidth(), 0);
        RecyclerView.ViewHolder video = whatsNew.findViewHolderForAdapterPosition(1);
        assertEquals("Store opening in the north district", ((TextView) video.itemView.findViewById(R.id.whats_new_header)).getText().toString());
        whatsNew.scrollBy(whatsNew.getWidth(), 0);
        whatsNew.scrollBy(whatsNew.getWidth(), 0);
        // After two more scrolls the same holder shows position 3, so the held thumbnail now
        // belongs to a row that was reused.
        assertEquals("the row shows a later item", 3, video.getAdapterPosition());

        held.countDown();
        // Waits until the thumbnail URL for video 100001 has been stored, meaning its answer was
        // handled.
        TestSupport.waitFor("the thumbnail kept", () -> AppData.getVideoURL(app, "100001") != null);
        TestSupport.settle();
        // The image view's tag holds the image loading library's request. Its private "model"
        // field is read reflectively to get the address the row loaded, which must not be the
        // video's thumbnail.
        Object shown = video.itemView.findViewById(R.id.whats_new_image).getTag();
        Field model = shown.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertFalse(String.valueOf(model.get(shown)).endsWith("thumb-100001.png"));
    }

    private static void await(CountDownLatch held) {
        try {
            // Waits at most ten seconds, so a latch that is never released only delays the answer.
            // On interrupt, the thread's interrupt flag is set again.
            held.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
