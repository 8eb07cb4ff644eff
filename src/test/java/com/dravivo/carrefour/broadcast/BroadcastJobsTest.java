/*
 * Drives the app under Robolectric against a stub server to check admin broadcasts, the
 * notification inbox, push handling and the background refresh service. Each test signs in, waits
 * on stored fetch times or adapter counts, then adds data through the stub server's modules and
 * checks what the screens, preferences and local database show. The deliver helper takes the last
 * push the stub recorded for an address and hands its data to a freshly created messaging service,
 * so a test must add something before delivering. Shared state (preferences, the local database,
 * the Firebase root and the static AppInstance.background flag) carries across steps, so order
 * inside a test matters.
 */
package com.dravivo.carrefour.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.base.AppInstance;
import com.dravivo.carrefour.benefits.BenefitsActivity;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.gallery.GalleryActivity;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.home.HomeSteps;
import com.dravivo.carrefour.innovation.InnovationDetailsActivity;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.news.NewsDetailActivity;
import com.dravivo.carrefour.notification.NotificationListAdapter;
import com.dravivo.carrefour.notification.NotificationsActivity;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.pushnotification.MyFirebaseMessagingService;
import com.dravivo.carrefour.service.DataRefreshService;
import com.dravivo.carrefour.survey.SurveyListActivity;
import com.dravivo.carrefour.util.AppData;
import com.dravivo.carrefour.vacancy.VacanciesActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.BroadcastApi;
import stubserver.FcmApi;
import stubserver.HomeApi;
import stubserver.StubServer;

/** Issue 8: admin broadcasts, the notification inbox, push messages and the background refresh. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {

    /**
     * Robolectric's application; preferences, the local database and the notification manager are
     * all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a JSON array of integers for addBroadcast's three audience arguments; ids() with no
     * arguments gives an empty array, which the broadcasts every signed-in test user sees are
     * given.
     */
    private static JsonArray ids(int... rids) {
        JsonArray a = new JsonArray();
        for (int r : rids) a.add(r);
        return a;
    }

    /** Plays FCM's delivering part: the last message the FCM replacement took for this address. */
    private static void deliver(StubServer server, String to) {
        // The list holds every message recorded for this address, oldest first; the get(size - 1)
        // below throws on an empty list, so a push must have been recorded first.
        List<JsonObject> taken = server.module(FcmApi.class).sentTo(to);
        Map<String, String> data = new HashMap<>();
        // Only the data object is replayed; values become strings because the message's data map
        // is string to string, and getAsString throws on a nested object or array.
        for (Map.Entry<String, JsonElement> e : taken.get(taken.size() - 1).getAsJsonObject("data").entrySet()) {
            data.put(e.getKey(), e.getValue().getAsString());
        }
        // A new service instance per delivery, so no state is kept in the service between pushes.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Lets work the service posted to the main looper run before the caller asserts.
        TestSupport.settle();
    }

    private List<Notification> tray() {
        // Every notification posted so far; the tests expect it to stay empty while the app is in
        // the foreground.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification n) {
        // A notification's content intent may hold a stack of intents; the last one is the screen
        // that opens on top.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    /**
     * Broadcast list from the admin card, marking read, refreshing on request, and the detail
     * slider opening the gallery at the tapped image.
     */
    @Test
    public void adminCardListsBroadcastsMarksThemReadAndOpensOneWithItsMedia() throws Exception {
        StubServer server = TestSupport.server();
        // Setting the root to null clears the whole realtime database, so counts left by earlier
        // tests do not reach the home screen.
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        HomeActivity home = HomeSteps.enter(HomeSteps.signIn("1001", "Secret#2024"));
        // The fetch on entering home stores its time under this key, so a non-empty value means
        // the broadcasts are in the database.
        TestSupport.waitFor("the broadcasts on entry", () -> !AppData.get(app, AppData.BM_FETCH_DATE_TIME).isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_chat);
        TestSupport.settle();
        TestSupport.click(home, R.id.admin_card);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), opened.getComponent().getClassName());
        BroadcastActivity list = Robolectric.buildActivity(BroadcastActivity.class, opened).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_broadcast);
        // Two broadcasts come from the seed; listing them leaves no unread broadcast, as the next
        // assertion checks.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(0, SAADADB.getUnreadCount(app));

        // Asked to refresh (as a broadcast push does), it fetches what the admin sent since.
        server.module(BroadcastApi.class).addBroadcast("<p>Stock count on Friday.</p>", null, ids(), ids(), ids());
        // The refresh extra makes the list fetch from the server; a broadcast push's notification
        // opens the list with the same extra, as the background test shows.
        BroadcastActivity refreshed = Robolectric.buildActivity(BroadcastActivity.class,
                new Intent(app, BroadcastActivity.class).putExtra("refresh", true)).setup().get();
        RecyclerView newRows = refreshed.findViewById(R.id.rv_broadcast);
        // Three rows means the seeded two plus the one just added; the list shows the newest at
        // position 0.
        TestSupport.waitFor("the new broadcast", () -> newRows.getAdapter().getItemCount() == 3);
        TestSupport.settle();
        // The stored message is HTML, so the shown text has lost its paragraph tags; trim drops
        // trailing whitespace left by the conversion.
        TextView top = newRows.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_br_message);
        assertEquals("Stock count on Friday.", top.getText().toString().trim());

        // Row 1 is a seeded broadcast with two media items, one image and one video, as the slider
        // checks below expect.
        newRows.getLayoutManager().findViewByPosition(1).performClick();
        Intent detail = shadowOf(refreshed).getNextStartedActivity();
        assertEquals(BroadcastDetailActivity.class.getName(), detail.getComponent().getClassName());
        BroadcastDetailActivity screen = Robolectric.buildActivity(BroadcastDetailActivity.class, detail).setup().get();
        ViewPager slider = screen.findViewById(R.id.nd_pager);
        TestSupport.waitFor("the media", () -> slider.getAdapter() != null);
        TestSupport.settle();
        assertEquals(2, slider.getAdapter().getCount());
        View imagePage = null;
        int videos = 0;
        // With two pages both stay attached to the pager, so walking its children finds the image
        // page and counts one visible video view.
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            if (page.findViewById(R.id.slider_image).getVisibility() == View.VISIBLE) imagePage = page;
            if (page.findViewById(R.id.slider_video).getVisibility() == View.VISIBLE) videos++;
        }
        assertEquals(1, videos);
        assertNotNull(imagePage);
        imagePage.findViewById(R.id.slider_image).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity viewer = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        ViewPager pages = viewer.findViewById(R.id.gallery_slider);
        // Index 1 means the gallery opened at the tapped image, the second media item, not at the
        // first.
        assertEquals(1, pages.getCurrentItem());
        // FragmentPagerAdapter.getItem builds the page fragment, whose arguments carry the image
        // address the gallery would load.
        String url = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(1).getArguments().getString("image_url");
        assertEquals("the image the slider showed", AppConfig.ADMIN_MEDIA_URL + "broadcasts/store-opening.png", url);
        // Cutting SERVER_URL off the front assumes ADMIN_MEDIA_URL starts with it; the stub must
        // then hold a file at that path.
        assertNotNull(server.file(url.substring(AppConfig.SERVER_URL.length())));
    }

    /**
     * A video item shows a thumbnail found through the video host, and a video item with no
     * mediaPath still gets a page.
     */
    @Test
    public void videoPagesShowTheVideoHostsThumbnailAndOneWithoutAPathStillOpens() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        JsonArray media = new JsonArray();
        JsonObject video = new JsonObject();
        video.addProperty("mediaType", 2);
        video.addProperty("mediaPath", "/https://vimeo.com/100001");
        media.add(video);
        JsonObject pathless = new JsonObject();
        pathless.addProperty("mediaType", 2);
        // This item has a type but no mediaPath key at all, which the detail screen must still
        // handle.
        media.add(pathless);
        int rid = server.module(BroadcastApi.class).addBroadcast("<p>Store tour</p>", media, ids(), ids(), ids());
        // The detail screen is opened directly with the extras the list would pass: a path built
        // from the broadcast id and the HTML message.
        BroadcastDetailActivity screen = Robolectric.buildActivity(BroadcastDetailActivity.class, new Intent(app, BroadcastDetailActivity.class)
                .putExtra("BroadcastPath", "broadcast-" + rid).putExtra("Message", "<p>Store tour</p>")).setup().get();
        ViewPager slider = screen.findViewById(R.id.nd_pager);
        TestSupport.waitFor("the media", () -> slider.getAdapter() != null);
        TestSupport.settle();
        // Two children means the pathless video still produced a page instead of being dropped or
        // crashing the adapter.
        assertEquals(2, slider.getChildCount());
        // The thumbnail address is fetched asynchronously and kept in the preferences under the
        // numeric id at the end of the video path, here 100001.
        TestSupport.waitFor("the thumbnail", () -> !AppData.get(app, "100001").isEmpty());
        assertEquals("kept by the video's id", AppConfig.MEDIA_URL + "news/thumb-100001.png", AppData.get(app, "100001"));
    }

    /**
     * Inbox from the home bell, the flags it clears, relative times, click targets per type, the
     * actor link, and row colours.
     */
    @Test
    public void bellOpensTheInboxWhichFetchesWhenFlaggedListsWithRelativeTimesAndOpensEachTarget() throws Exception {
        StubServer server = TestSupport.server();
        HomeActivity home = HomeSteps.enter(HomeSteps.signIn("1001", "Secret#2024"));
        // A non-empty fetch time means the notifications seeded on the server are already stored
        // locally.
        TestSupport.waitFor("the notifications on entry", () -> !AppData.get(app, AppData.NOTIFICATION_FETCH_DATE_TIME).isEmpty());
        JsonObject nadia = new JsonObject();
        nadia.addProperty("empRid", 5);
        nadia.addProperty("empName", "Nadia Saleh");
        server.module(BroadcastApi.class).addNotification(1, 3, 1, "I agree with you~~The new hours help.", nadia);
        // The device's own FCM token is the address the stub records notification pushes under.
        deliver(server, FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        assertTrue("the push flags new notifications", AppData.hasNewNotifications(app));

        TestSupport.click(home, R.id.btn_home_notification);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class, opened).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recycler);
        // Nine rows are the seeded notifications plus the one added above; the fetch is
        // asynchronous, hence the wait.
        TestSupport.waitFor("the inbox", () -> list.getAdapter().getItemCount() == 9);
        assertFalse(AppData.hasNewNotifications(app));
        // Both the preference flag and the database's unread state are cleared once the inbox has
        // listed the rows.
        assertFalse("listed means read", SAADADB.hasNewNotifications(app));

        NotificationListAdapter adapter = (NotificationListAdapter) list.getAdapter();
        Map<Integer, String> targets = new HashMap<>();
        String[] times = new String[9];
        CharSequence firstTitle = null;
        // Each row is bound to its own new holder so rows off screen are covered too; clicking
        // records the started screen and its id extra under the row's view type. The id is
        // newsRid, else the idea id, else 0: an idea row with id 4 has no newsRid, so it records
        // InnovationDetailsActivity:4. A row that starts nothing records null.
        for (int i = 0; i < 9; i++) {
            NotificationListAdapter.NotificationViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            times[i] = ((TextView) h.itemView.findViewById(R.id.notif_time)).getText().toString();
            if (i == 0) firstTitle = ((TextView) h.itemView.findViewById(R.id.notif_title)).getText();
            h.itemView.findViewById(R.id.parent_view).performClick();
            Intent target = shadowOf(inbox).getNextStartedActivity();
            targets.put(adapter.getItemViewType(i), target == null ? null : target.getComponent().getClassName()
                    + ":" + target.getIntExtra("newsRid", target.getIntExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, 0)));
        }
        // Row 0 is the notification added above, the newest, whose title starts with the actor's
        // name.
        assertEquals("Nadia Saleh replied to your comment", firstTitle.toString());
        // Times are shown relative to now from each row's stored time, so rows 1 and 2 read 30
        // minutes and 3 hours back.
        assertEquals("30 minutes ago", times[1]);
        assertEquals("3 hours ago", times[2]);
        assertEquals(NewsDetailActivity.class.getName() + ":1", targets.get(3));
        assertEquals(NewsDetailActivity.class.getName() + ":2", targets.get(1));
        assertEquals(InnovationDetailsActivity.class.getName() + ":4", targets.get(6));
        assertEquals(SurveyListActivity.class.getName() + ":0", targets.get(15));
        assertEquals(BroadcastActivity.class.getName() + ":0", targets.get(16));
        assertEquals(BenefitsActivity.class.getName() + ":0", targets.get(18));
        assertEquals(VacanciesActivity.class.getName() + ":0", targets.get(19));
        assertNull("a schedule row has no target", targets.get(20));

        // The actor's name at the start of the title is a clickable span; clicking it opens that
        // employee's profile by empRid.
        ClickableSpan actor = ((Spanned) firstTitle).getSpans(0, 1, ClickableSpan.class)[0];
        actor.onClick(list);
        Intent profile = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(5, profile.getIntExtra("empRid", 0));

        // A read row is plain and an unread one tinted; a row recycled for a notification without text shows none.
        ArrayList<com.dravivo.carrefour.models.Notification> two = new ArrayList<>();
        // Row 0 has text and the read value 1; row 1 has null text and 0. Binding both into one
        // holder shows whether the second bind resets what the first set.
        two.add(new com.dravivo.carrefour.models.Notification(1, "Title~~Body", "", 3, 1, 0, null, "2024-05-01 10:00:00", 1, "Admin", 0));
        two.add(new com.dravivo.carrefour.models.Notification(2, null, "", 3, 1, 0, null, "2024-05-01 10:00:00", 0, "Admin", 0));
        NotificationListAdapter rows = new NotificationListAdapter(inbox, two);
        NotificationListAdapter.NotificationViewHolder recycled = rows.createViewHolder(list, 3);
        rows.bindViewHolder(recycled, 0);
        // An opaque white background for a read row; the next bind must switch it to the light
        // blue tint 0xFFE3F2FD.
        assertEquals(0xFFFFFFFF, ((GradientDrawable) recycled.itemView.getBackground()).getColor().getDefaultColor());
        rows.bindViewHolder(recycled, 1);
        assertEquals(0xFFE3F2FD, ((GradientDrawable) recycled.itemView.getBackground()).getColor().getDefaultColor());
        // After row 1's null text the caption title is emptied and the description hidden, not
        // left from row 0.
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.notif_caption_title)).getText().toString());
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.notif_caption_desc).getVisibility());
    }

    /**
     * Foreground pushes only badge the chat tab; background ones post a tray notification for
     * matching audiences, opening the matching screen.
     */
    @Test
    public void pushTellsHomeAndInTheBackgroundPostsOnlyForItsAudienceOpeningTheMatchingScreen() {
        StubServer server = TestSupport.server();
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        HomeActivity home = HomeSteps.enter(HomeSteps.signIn("1001", "Secret#2024"));
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Visiting chat and coming back to home leaves the home tab selected with the plain chat
        // icon, so a later badge is visible.
        nav.setSelectedItemId(R.id.action_chat);
        nav.setSelectedItemId(R.id.action_home);
        TestSupport.settle();
        assertEquals(R.drawable.nav_chat, HomeSteps.resourceOf(nav.getMenu().findItem(R.id.action_chat).getIcon()));

        BroadcastApi admin = server.module(BroadcastApi.class);
        admin.addBroadcast("<p>Fire drill at 10.</p>", null, ids(1), ids(1), ids(2));
        // Broadcasts go out on a topic, not to a device token, so delivery replays the last
        // message recorded for the topic.
        deliver(server, BroadcastApi.TOPIC);
        assertEquals("badge on the chat tab", R.drawable.nav_chat_notif, HomeSteps.resourceOf(nav.getMenu().findItem(R.id.action_chat).getIcon()));
        assertTrue(AppData.hasNewBroadcasts(app));
        assertTrue("in the foreground nothing goes to the tray", tray().isEmpty());

        // A static flag the messaging service reads; true makes pushes post to the tray. It is set
        // back to false below.
        AppInstance.background = true;
        // An audience whose only non-empty list is ids(2) does not include the signed-in user, so
        // nothing is posted.
        admin.addBroadcast("<p>Head office parking closed.</p>", null, ids(), ids(2), ids());
        deliver(server, BroadcastApi.TOPIC);
        assertTrue("not Amina's business unit", tray().isEmpty());
        // The audience ids(1), ids(), ids(2, 3) does include the user, so exactly one notification
        // appears.
        admin.addBroadcast("<p>Fire drill moved to 11.</p>", null, ids(1), ids(), ids(2, 3));
        deliver(server, BroadcastApi.TOPIC);
        assertEquals(1, tray().size());
        assertEquals("New message from Admin!", tray().get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent broadcast = opens(tray().get(0));
        assertEquals(BroadcastActivity.class.getName(), broadcast.getComponent().getClassName());
        assertTrue(broadcast.getBooleanExtra("refresh", false));

        JsonObject nadia = new JsonObject();
        nadia.addProperty("empRid", 5);
        nadia.addProperty("empName", "Nadia Saleh");
        admin.addNotification(1, 3, 1, "Thanks for the tip", nadia);
        deliver(server, FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        Intent reply = null;
        // Keeps the last tray notification with the update title; the broadcast notification has a
        // different title, so it is skipped.
        for (Notification n : tray()) {
            if ("New update from SAADA!".equals(n.extras.getString(Notification.EXTRA_TITLE))) reply = opens(n);
        }
        assertEquals(HomeActivity.class.getName(), reply.getComponent().getClassName());
        // The reply notification opens home, which forwards straight to the news screen for the
        // notification's target, newsRid 1.
        HomeActivity routed = Robolectric.buildActivity(HomeActivity.class, reply).setup().get();
        Intent news = shadowOf(routed).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("newsRid", 0));
        AppInstance.background = false;

        // A renewed token must reach the server for employee 1001 and be stored locally; the
        // upload is asynchronous, hence the wait.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("renewed-token-1");
        TestSupport.waitFor("the new token on the server", () -> "renewed-token-1".equals(server.module(HomeApi.class).firebaseId("1001")));
        TestSupport.settle();
        assertEquals("renewed-token-1", AppData.getFirebaseToken(app));
    }

    /**
     * Signing in starts the refresh service, and one pass of it stores broadcasts and
     * notifications added on the server since.
     */
    @Test
    public void appStartsTheRefreshServiceWhichStoresWhatTheServerAdded() throws Exception {
        StubServer server = TestSupport.server();
        HomeSteps.enter(HomeSteps.signIn("1001", "Secret#2024"));
        boolean started = false;
        // getNextStartedService returns null once the queue of started services is empty, which
        // ends the loop.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started |= DataRefreshService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("AppInstance starts it once logged in", started);
        // Both fetch times set means the sync on entry is done, so the items added next can only
        // arrive through the service's own pass.
        TestSupport.waitFor("the sync on entry", () -> !AppData.get(app, AppData.NOTIFICATION_FETCH_DATE_TIME).isEmpty()
                && !AppData.get(app, AppData.BM_FETCH_DATE_TIME).isEmpty());
        TestSupport.settle();

        int bmRid = server.module(BroadcastApi.class).addBroadcast("<p>Inventory week.</p>", null, ids(), ids(), ids());
        int notRid = server.module(BroadcastApi.class).addNotification(1, 15, 2, "Shift preferences survey", null);
        // Only create() is called; the assertions below rely on the service's work reaching the
        // database from another thread.
        ServiceController<DataRefreshService> service = Robolectric.buildService(DataRefreshService.class).create();
        try {
            // Polls until both new ids appear locally; an exception while reading counts as not
            // stored yet, so polling continues.
            TestSupport.waitFor("one pass of the service", () -> {
                try {
                    boolean message = false;
                    for (BroadcastMessage m : SAADADB.getMessages(app)) message |= m.getBmRid() == bmRid;
                    boolean notification = false;
                    for (com.dravivo.carrefour.models.Notification n : SAADADB.getNotifications(app, 1)) notification |= n.getNotRid() == notRid;
                    return message && notification;
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            // Runs even if the wait fails, so the service is destroyed and the user logged out
            // before later tests share the process.
            service.destroy();
            AppData.setLoggedIn(app, false);
        }
        // Passes only once no thread has a frame in DataRefreshService or a nested class; the
        // prefix match also covers names like DataRefreshService$1.
        TestSupport.waitFor("the loop to end with the service", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith(DataRefreshService.class.getName())) return false;
                }
            }
            return true;
        });
    }
}
