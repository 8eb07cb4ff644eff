/*
 * Tests that drive the idea screens under Robolectric against a stub server: browsing and
 * searching general ideas and campaigns, posting an idea with picked media and a drawing, reading,
 * liking, commenting and deleting. Each test gets the stub server from TestSupport, signs in, and
 * then opens screens. It either builds them directly with start or follows the intent the previous
 * screen launched with next, so screens chain the way a user moves between them. Asynchronous
 * answers are synchronised by polling adapter counts with waitFor and by waiting for a given
 * number of server answers with TestSupport.answered. The server's counts add up across one test,
 * so later expected counts include earlier requests.
 */
package com.dravivo.carrefour.innovation;

import static com.dravivo.carrefour.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.gallery.GalleryActivity;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.Idea;
import com.dravivo.carrefour.news.CommentFragment;
import com.dravivo.carrefour.news.NewsSupport;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.dravivo.carrefour.userlikes.UserLikeDetailsFragment;
import com.dravivo.carrefour.userlikes.UserLikedActivity;
import com.dravivo.carrefour.util.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 6, ideas: lists and campaigns, posting with media, reading, liking, commenting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class IdeaJobsTest {

    /**
     * Runs the activity through its full lifecycle with setup and then settles, so the loading it
     * starts on creation is processed before the caller asserts.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return a;
    }

    /**
     * Follows the intent the last screen started, checking its target class first so a wrong
     * navigation fails at this step rather than later at a cast or a missing view.
     */
    private static <T extends Activity> T next(Class<T> type) {
        Intent i = TestSupport.nextStarted();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    /**
     * Opens the details screen directly for one idea id, skipping the lists, so details tests do
     * not depend on list loading.
     */
    private static InnovationDetailsActivity detail(int ideaRid) {
        return start(InnovationDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InnovationDetailsActivity.class)
                .putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, ideaRid));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * with that id is under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the header text of the row at that position, with the row view as NewsSupport.row
     * yields it.
     */
    private static String title(RecyclerView list, int position) {
        return text(NewsSupport.row(list, position), R.id.inno_row_header);
    }

    /**
     * Uses the adapter's item count rather than laid-out children, so rows not yet bound or off
     * screen are still counted.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void browseAndSearchGeneralIdeasAndCampaignsWithTheirIdeas() {
        StubServer server = TestSupport.server();
        HomeActivity home = NewsSupport.home("1001", "Secret#2024");
        // The settle lets the fragment transaction commit; findFragmentById would find nothing in
        // the container before that.
        home.addInnovationFragment();
        TestSupport.settle();
        InnovationFragment ideas = (InnovationFragment) home.getSupportFragmentManager().findFragmentById(R.id.customer_mode_container);

        ideas.getView().findViewById(R.id.btn_inno_gen).performClick();
        GeneralActivity general = next(GeneralActivity.class);
        RecyclerView list = general.findViewById(R.id.rv_inno_general);
        // The stub data holds three general ideas; the first and third titles are checked to pin
        // the order.
        waitFor("the general ideas", () -> count(list) == 3);
        assertEquals("Night shift rota app", title(list, 0));
        assertEquals("Reusable bags at every till", title(list, 2));
        general.findViewById(R.id.btn_general_search).performClick();
        EditText search = general.findViewById(R.id.et_general_search);
        search.setText("so"); // two letters: nothing is sent
        TestSupport.settle();
        assertEquals(3, count(list));
        // Five letters are enough to send a request, and the three-row list narrows to one match.
        search.setText("solar");
        waitFor("the search", () -> count(list) == 1);
        assertEquals("Solar panels on car park roofs", title(list, 0));
        // the results' next page is asked for at once; its answer comes before the user closes
        TestSupport.answered(server, "api/searchIdeas", 2);
        // Closing search must bring back the three browse rows, replacing the one search result.
        general.findViewById(R.id.btn_general_search_close).performClick();
        waitFor("the list again", () -> count(list) == 3);

        ideas.getView().findViewById(R.id.btn_inno_spl).performClick();
        SpecialActivity special = next(SpecialActivity.class);
        RecyclerView campaigns = special.findViewById(R.id.rv_inno_special);
        // Two campaigns are listed before the search narrows them to one.
        waitFor("the campaigns", () -> count(campaigns) == 2);
        special.findViewById(R.id.btn_special_search).performClick();
        ((EditText) special.findViewById(R.id.et_special_search)).setText("queue");
        waitFor("the campaign search", () -> count(campaigns) == 1);
        assertEquals("Checkout speed challenge", text(NewsSupport.row(campaigns, 0), R.id.special_row_title));
        TestSupport.answered(server, "api/searchCampaign", 2);
        special.findViewById(R.id.btn_special_search_close).performClick();
        waitFor("the campaigns again", () -> count(campaigns) == 2);
        // Participate on the first campaign row opens that campaign's details, which the next line
        // expects.
        NewsSupport.row(campaigns, 0).findViewById(R.id.special_row_participate).performClick();

        SpecialDetailsActivity campaign = next(SpecialDetailsActivity.class);
        // The campaign texts are read from the window's decor view because text looks them up
        // under a root view.
        assertEquals("Greener stores", text(campaign.getWindow().getDecorView(), R.id.tv_speacial_details_title));
        // The ideas count shown reads 2, matching the two idea rows loaded for the campaign just
        // after.
        assertEquals("2", text(campaign.getWindow().getDecorView(), R.id.tv_ideas_count));
        assertEquals(View.VISIBLE, campaign.findViewById(R.id.fab_special_details).getVisibility());
        RecyclerView campaignIdeas = campaign.findViewById(R.id.rv_inno_special_details);
        waitFor("the campaign's ideas", () -> count(campaignIdeas) == 2);
        assertEquals("LED lighting in freezers", title(campaignIdeas, 0));
        campaign.findViewById(R.id.btn_special_details_search).performClick();
        ((EditText) campaign.findViewById(R.id.et_special_details_search)).setText("cardboard");
        waitFor("the search in the campaign", () -> count(campaignIdeas) == 1);
        assertEquals("Cardboard displays from recycled boxes", title(campaignIdeas, 0));
    }

    /** Opens search, types the words and closes search before their results came. */
    private static void closedBeforeResults(Activity a, int open, int box, String words, int close) {
        a.findViewById(open).performClick();
        ((EditText) a.findViewById(box)).setText(words);
        // Nothing settles between typing and closing, so whatever request the typing started is
        // still unanswered when search closes.
        a.findViewById(close).performClick();
    }

    @Test
    public void searchesClosedBeforeTheirResultsLeaveTheListsAndTheirPaging() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        GeneralActivity general = start(GeneralActivity.class, new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class));
        RecyclerView list = general.findViewById(R.id.rv_inno_general);
        waitFor("the general ideas", () -> count(list) == 3);
        closedBeforeResults(general, R.id.btn_general_search, R.id.et_general_search, "solar", R.id.btn_general_search_close);
        // Once the one search request has been answered, the list must still show its three browse
        // rows: the late results are not applied.
        TestSupport.answered(server, "api/searchIdeas", 1);
        assertEquals(3, count(list));

        SpecialActivity special = start(SpecialActivity.class, new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class));
        RecyclerView campaigns = special.findViewById(R.id.rv_inno_special);
        waitFor("the campaigns", () -> count(campaigns) == 2);
        closedBeforeResults(special, R.id.btn_special_search, R.id.et_special_search, "queue", R.id.btn_special_search_close);
        // The same rule for campaigns: after the late answer, both campaigns are still listed.
        TestSupport.answered(server, "api/searchCampaign", 1);
        assertEquals(2, count(campaigns));
        // a search that finds nothing, closed: browsing asks for its next page again
        special.findViewById(R.id.btn_special_search).performClick();
        ((EditText) special.findViewById(R.id.et_special_search)).setText("zzz");
        // Two searchCampaign answers are awaited in all: the earlier closed search was the first,
        // and the new search is the second.
        TestSupport.answered(server, "api/searchCampaign", 2);
        // The campaign list's hit count is taken just before closing, so the wait that follows
        // measures only what closing causes.
        int asked = server.hits("api/getSpecialCampaignList");
        special.findViewById(R.id.btn_special_search_close).performClick();
        // Closing this empty search must lead to two more campaign list requests than had been
        // made before it.
        TestSupport.answered(server, "api/getSpecialCampaignList", asked + 2);

        NewsSupport.row(campaigns, 0).findViewById(R.id.special_row_participate).performClick();
        SpecialDetailsActivity campaign = next(SpecialDetailsActivity.class);
        RecyclerView campaignIdeas = campaign.findViewById(R.id.rv_inno_special_details);
        waitFor("the campaign's ideas", () -> count(campaignIdeas) == 2);
        closedBeforeResults(campaign, R.id.btn_special_details_search, R.id.et_special_details_search, "cardboard",
                R.id.btn_special_details_search_close);
        // The general list's closed search already made one searchIdeas request, so 2 means this
        // campaign search has also been answered.
        TestSupport.answered(server, "api/searchIdeas", 2);
        assertEquals(2, count(campaignIdeas));
    }

    @Test
    public void tapsOnLikesBeforeTheIdeaCameDoNothing() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        InnovationDetailsActivity d;
        synchronized (server) { // the server answers once the taps are done
            d = Robolectric.buildActivity(InnovationDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InnovationDetailsActivity.class)
                    .putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, 1)).setup().get();
            // Both taps happen inside the synchronized block, before any answer, so the screen has
            // no idea data yet.
            d.findViewById(R.id.view_likes).performClick();
            d.findViewById(R.id.cb_inno_det_like).performClick();
        }
        View root = d.getWindow().getDecorView();
        // The likes count reading 1 shows the idea has arrived and been bound.
        waitFor("the idea", () -> "1".equals(text(root, R.id.tv_inno_det_likes)));
        TestSupport.settle();
        // The box stays unchecked and no like update was sent, so the early like tap changed
        // nothing.
        assertFalse(((CheckBox) d.findViewById(R.id.cb_inno_det_like)).isChecked());
        assertEquals(0, server.hits("api/updateIdeaLikeCount"));
    }

    @Test
    public void aPhotoTakenWhileThePostScreenWasMadeAgainIsAdded() throws IOException {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        // The camera button needs these permissions; granting them up front keeps a permission
        // dialog from stopping the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // The Robolectric package manager resolves no camera on its own, so one is registered for
        // the capture action so the app can start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityController<CreatePostActivity> post = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePostActivity.class)).setup();
        post.get().findViewById(R.id.btn_createpost_camera).performClick();
        post.get().findViewById(R.id.take_photo).performClick();
        // The capture intent carries the output Uri the app chose; the test writes a real 40x30
        // JPEG where that Uri's last segment names a file in the app's pictures directory.
        Intent capture = shadowOf(post.get()).getNextStartedActivityForResult().intent;
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(post.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        post.recreate(); // the system made the screen again while the camera was in front
        // The result is delivered with null data, as the photo lives at the output Uri; the new
        // instance must still know that Uri to add one media row.
        post.get().onActivityResult(CreatePostActivity.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        assertEquals(1, count(post.get().findViewById(R.id.rv_post_media)));
    }

    @Test
    public void aVideoThumbnailIsDrawnOnlyInTheRowOfItsIdea() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        GeneralActivity host = start(GeneralActivity.class, new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class));
        // The list starts with one idea whose cover is a video link; NewsSupport.rebound then gets
        // a second idea with a plain image cover and returns the row's ImageView.
        List<Idea> rows = new ArrayList<>(Collections.singletonList(NewsSupport.withCover(Idea.class, "https://vimeo.com/100001")));
        ImageView image = NewsSupport.rebound(host, new InnovationListAdapter(rows, host), rows,
                NewsSupport.withCover(Idea.class, "ideas/bags.png"), R.id.inno_row_image);
        Object own = image.getTag(); // Glide keeps a view's request in its tag
        // Waits for the video metadata request's answer; the view's tag must still be the same
        // request object afterwards, so that answer started no load into this view.
        TestSupport.answered(server, "vimeo/api/v2/video/100001.json", 1);
        assertSame(own, image.getTag());
    }

    /**
     * Writes the bytes to a file in the cache directory, replacing any earlier file of that name,
     * and returns a file Uri for it.
     */
    private static Uri file(String name, byte[] bytes) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return Uri.fromFile(f);
    }

    /**
     * Writes a 40x30 JPEG, so the picker sees a real image file rather than just a name.
     */
    private static Uri photo(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks files in the gallery the screen opens. */
    private static void pick(CreatePostActivity post, Uri... uris) {
        post.findViewById(R.id.btn_createpost_upload).performClick();
        // The intent the upload button started is the one the result must be matched to.
        Intent chooser = shadowOf(post).getNextStartedActivity();
        // At least one Uri is needed: an empty call fails on uris[0]. The rest are added as
        // further clip items, as a multiple selection arrives.
        ClipData clip = ClipData.newRawUri("media", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers the clip data to the screen's result handling as if the gallery had returned
        // it.
        shadowOf(post).receiveResult(chooser, Activity.RESULT_OK, data);
    }

    @Test
    public void postAnIdeaWithPhotosVideoAndDrawingAndTheChecks() throws IOException {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GeneralActivity general = start(GeneralActivity.class, new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class));
        RecyclerView list = general.findViewById(R.id.rv_inno_general);
        waitFor("the general ideas", () -> count(list) == 3);
        general.findViewById(R.id.fab_general).performClick();
        // This create intent is kept to deliver the post's result back to the list, and is reused
        // later to open the screen as an admin.
        Intent create = shadowOf(general).getNextStartedActivityForResult().intent;
        CreatePostActivity post = start(CreatePostActivity.class, create);
        // The switch is visible for this user; for the admin signed in at the end it is invisible.
        assertEquals(View.VISIBLE, post.findViewById(R.id.createpost_switch).getVisibility());

        // Posting with empty fields shows one message per check, in order: title, then
        // description, then idea type.
        post.findViewById(R.id.btn_createpost_post).performClick();
        assertEquals("Title cannot be empty", TestSupport.lastToast());
        TestSupport.type(post, R.id.et_createpost_title, "Water refill stations");
        post.findViewById(R.id.btn_createpost_post).performClick();
        assertEquals("Description cannot be empty", TestSupport.lastToast());
        TestSupport.type(post, R.id.et_createpost_desc, "Free water refills for staff and shoppers.");
        post.findViewById(R.id.btn_createpost_post).performClick();
        assertEquals("Please select an idea type", TestSupport.lastToast());
        ((Spinner) post.findViewById(R.id.createpost_spinner)).setSelection(4);

        RecyclerView media = post.findViewById(R.id.rv_post_media);
        // Three files are picked: a photo, a file named clip.mp4 and a text file. The text file is
        // refused with a toast, so only two media rows appear.
        pick(post, photo("till.jpg"), file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}),
                file("notes.txt", "plan".getBytes()));
        assertEquals("Not an Image or Video", TestSupport.lastToast());
        assertEquals(2, count(media));
        post.findViewById(R.id.btn_createpost_draw).performClick();
        TestSupport.settle();
        // The drawing pad is a platform fragment added under the tag drawing, so it is looked up
        // in getFragmentManager, not the support manager.
        DrawingPadFragment pad = (DrawingPadFragment) post.getFragmentManager().findFragmentByTag("drawing");
        pad.getView().findViewById(R.id.btn_choose_color).performClick();
        android.support.v7.widget.Toolbar bar = pad.getView().findViewById(R.id.toolbar);
        // The done item on the pad's toolbar adds the drawing as the third media item.
        bar.getMenu().performIdentifierAction(R.id.btn_drawing_done, 0);
        TestSupport.settle();
        assertEquals(3, count(media));
        // Two more photos bring the count to five, the limit the next tap runs into.
        pick(post, photo("shelf.jpg"), photo("door.jpg"));
        assertEquals(5, count(media));
        post.findViewById(R.id.btn_createpost_upload).performClick();
        // With five items, a further upload tap only shows this toast.
        assertEquals("Cannot add more than 5 images/videos", TestSupport.lastToast());

        ((android.widget.CompoundButton) post.findViewById(R.id.createpost_switch)).setChecked(true);
        post.findViewById(R.id.btn_createpost_post).performClick();
        // Waits for a dialog that has a dialog_title view, since the latest dialog may be one that
        // lacks it.
        waitFor("the result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Success!", text(result.getWindow().getDecorView(), R.id.dialog_title));
        result.findViewById(R.id.btn_dialog_cancel).performClick();
        TestSupport.settle();
        assertTrue(post.isFinishing());
        // The post screen finishes with result code 1005, which the list screen is then given to
        // trigger its reload.
        assertEquals(1005, shadowOf(post).getResultCode());

        shadowOf(general).receiveResult(create, 1005, null);
        // The reload shows four ideas, the new one first.
        waitFor("the new idea in the list", () -> count(list) == 4);
        assertEquals("Water refill stations", title(list, 0));
        assertEquals("Anonymous", text(NewsSupport.row(list, 0), R.id.inno_row_user_name));
        // Idea 7's slider holds five pages, as many as the media posted.
        InnovationDetailsActivity idea = detail(7);
        ViewPager slider = idea.findViewById(R.id.nd_pager);
        assertEquals(5, slider.getAdapter().getCount());

        // Clearing the logged-in flag before signing in again switches the account to the admin
        // one.
        AppData.setLoggedIn(RuntimeEnvironment.getApplication(), false);
        TestSupport.signIn("1003", "Admin#2024");
        CreatePostActivity admin = start(CreatePostActivity.class, create);
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.createpost_switch).getVisibility());
    }

    @Test
    public void readAnIdeaLikeItSeeLikersAndComment() {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        InnovationDetailsActivity d = detail(1);
        View root = d.getWindow().getDecorView();
        assertEquals("Reusable bags at every till", text(root, R.id.inno_det_header));
        assertEquals("Nadia Saleh", text(root, R.id.inno_det_user_name));
        // The delete button is hidden for this user on idea 1.
        assertEquals(View.GONE, d.findViewById(R.id.inno_det_delete).getVisibility());
        d.findViewById(R.id.inno_det_user_pic).performClick();
        // Tapping the author's picture starts the profile screen with employee id 5.
        assertEquals(5, TestSupport.nextStarted().getIntExtra(ProfileActivity.EXTRA_EMP_RID, 0));
        ViewPager slider = d.findViewById(R.id.nd_pager);
        assertEquals(2, slider.getAdapter().getCount());
        // Layout gives the slider's pages positions; the page at left 0 is the one on screen, and
        // tapping it opens the gallery at item 0.
        TestSupport.layout(slider);
        for (int i = 0; i < slider.getChildCount(); i++) {
            View page = slider.getChildAt(i);
            if (page.getLeft() == 0) page.findViewById(R.id.slider_image).performClick();
        }
        Intent gallery = TestSupport.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra(GalleryActivity.EXTRA_CURRENT_ITEM, -1));

        assertEquals("1", text(root, R.id.tv_inno_det_likes));
        // Liking moves the count from 1 to 2 at once, and a fresh details screen then shows 2, so
        // the like reached the server.
        d.findViewById(R.id.cb_inno_det_like).performClick();
        assertEquals("2 Likes", text(root, R.id.view_likes));
        TestSupport.settle();
        InnovationDetailsActivity again = detail(1);
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.tv_inno_det_likes));
        again.findViewById(R.id.view_likes).performClick();
        TestSupport.settle();
        // The likers dialog and the likers screen both list two people; the screen is opened
        // directly with the idea id and context type 4.
        UserLikeDetailsFragment likes = NewsSupport.dialog(again);
        RecyclerView likers = likes.getView().findViewById(R.id.recycler_user_liked);
        waitFor("the likers", () -> count(likers) == 2);
        assertEquals("Amina Haddad", text(NewsSupport.row(likers, 0), R.id.item_name));
        UserLikedActivity liked = start(UserLikedActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserLikedActivity.class)
                .putExtra(InnovationDetailsActivity.EXTRA_IDEA_RID, 1).putExtra("contexttype", 4));
        RecyclerView likedList = liked.findViewById(R.id.recycler_user_liked);
        waitFor("the likers screen", () -> count(likedList) == 2);
        assertEquals("Karim Aziz", text(NewsSupport.row(likedList, 1), R.id.item_name));
        // Unliking on the second screen brings a fresh screen's count back to 1.
        again.findViewById(R.id.cb_inno_det_like).performClick();
        TestSupport.settle();
        assertEquals("1", text(detail(1).getWindow().getDecorView(), R.id.tv_inno_det_likes));

        again.findViewById(R.id.inno_det_comments).performClick();
        TestSupport.settle();
        CommentFragment comments = NewsSupport.dialog(again);
        ((EditText) comments.getView().findViewById(R.id.et_comment_field)).setText("We could print the store logo on them");
        comments.getView().findViewById(R.id.btn_post_comment).performClick();
        // Posting a comment shows one comment group once the server answers.
        waitFor("the comment", () -> ((android.widget.ExpandableListView) comments.getView().findViewById(R.id.exp_view_comments))
                .getExpandableListAdapter().getGroupCount() == 1);
        View row = NewsSupport.commentRow(comments.getView(), 0);
        // The comment's like is kept on the server: a new details screen later shows it with 1
        // like.
        row.findViewById(R.id.cb_cmrow_like).performClick();
        TestSupport.settle();
        comments.dismiss();
        TestSupport.settle();
        // After the dialog is dismissed, the details screen shows a comment count of 1.
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.inno_det_comments));
        CommentFragment reopened = NewsSupport.dialog(detailWithComments());
        waitFor("the comment kept", () -> ((android.widget.ExpandableListView) reopened.getView().findViewById(R.id.exp_view_comments))
                .getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("1 Likes", text(NewsSupport.commentRow(reopened.getView(), 0), R.id.tv_cmrow_likes_count));
    }

    /**
     * Opens the details for idea 1 and taps its comments, so the caller can take the comment
     * dialog it opens.
     */
    private static InnovationDetailsActivity detailWithComments() {
        InnovationDetailsActivity d = detail(1);
        d.findViewById(R.id.inno_det_comments).performClick();
        TestSupport.settle();
        return d;
    }

    @Test
    public void authorDeletesOwnIdeaAndAnAdminDeletesAnyIdea() {
        TestSupport.server();
        TestSupport.signIn("1001", "Secret#2024");
        InnovationDetailsActivity own = detail(2);
        own.findViewById(R.id.inno_det_delete).performClick();
        // Deleting asks for confirmation in an alert; the positive button carries out the
        // deletion.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("Idea deleted", TestSupport.lastToast());
        // After deletion the general list screen is started; it went from three ideas to two, and
        // the former third idea is now second, so the middle one was removed.
        GeneralActivity general = next(GeneralActivity.class);
        RecyclerView list = general.findViewById(R.id.rv_inno_general);
        waitFor("the ideas", () -> count(list) == 2);
        assertEquals("Night shift rota app", title(list, 0));
        assertEquals("Reusable bags at every till", title(list, 1));

        AppData.setLoggedIn(RuntimeEnvironment.getApplication(), false);
        TestSupport.signIn("1003", "Admin#2024");
        InnovationDetailsActivity any = detail(3);
        // For the admin on idea 3 the plain delete button is hidden, so only the admin delete
        // button is used.
        assertEquals(View.GONE, any.findViewById(R.id.inno_det_delete).getVisibility());
        any.findViewById(R.id.inno_det_delete_admin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals("Idea deleted", TestSupport.lastToast());
        GeneralActivity after = next(GeneralActivity.class);
        RecyclerView left = after.findViewById(R.id.rv_inno_general);
        // One idea is left after the admin's deletion.
        waitFor("the ideas", () -> count(left) == 1);
        assertEquals("Reusable bags at every till", title(left, 0));
    }
}
