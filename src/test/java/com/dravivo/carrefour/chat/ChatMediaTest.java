/*
 * Robolectric tests of sharing photos, videos and documents in a chat room. Each test starts from
 * ChatSteps.fresh and switches on the server flag it needs. It then signs in two employees one
 * after the other on the same database and opens a room as the one signed in last, with the
 * earlier one as partner. Media goes in through ChatSteps.pick, which grants permissions and
 * answers the picker with a file from the cache. Results are checked in the room copies read back
 * from Firebase, in the bytes the stub server kept, and in the first list row. The last two tests
 * cover permission grants, and players closed before their video data comes back.
 */
package com.dravivo.carrefour.chat;

import static com.dravivo.carrefour.chat.ChatSteps.file;
import static com.dravivo.carrefour.chat.ChatSteps.head;
import static com.dravivo.carrefour.chat.ChatSteps.pick;
import static com.dravivo.carrefour.chat.ChatSteps.read;
import static com.dravivo.carrefour.chat.ChatSteps.roomSize;
import static com.dravivo.carrefour.chat.ChatSteps.signInAs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.api.AppConfig;
import com.dravivo.carrefour.models.Chat;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.util.FileUtils;
import com.dravivo.carrefour.util.VideoPlayerActivity;
import com.dravivo.carrefour.util.VideoPlayerDialogFragment;
import com.dravivo.carrefour.util.ZoomImageDialogFragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Jobs 4-6 of the chat (issue 7): photos, videos and documents shared in a room. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Bytes of every image picked in these tests, decoded once from Base64. sharePhoto compares
     * the server's copy against them to show that the upload is not the raw file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** The only message in the owner's copy of the room. */
    private static Chat onlyMessage(String owner, String partner) {
        // The room is read as a map keyed by message key, so its size is the number of messages.
        Map<?, ?> room = read(FirebaseConstants.CHAT_ROOMS + "/" + owner + "/" + partner, Map.class);
        // Fails unless exactly one message is stored, so the first key taken next is that
        // message's key.
        assertEquals(1, room.size());
        String key = (String) room.keySet().iterator().next();
        // The same message is read a second time as a Chat, the way the app maps it.
        return read(FirebaseConstants.CHAT_ROOMS + "/" + owner + "/" + partner + "/" + key, Chat.class);
    }

    private static View firstRow(ChatDetailActivity room) {
        RecyclerView list = room.findViewById(R.id.rv_chat_detail);
        // rows is called only for its side effect: it idles the main looper and lays the list out
        // at 1080 by 20000 pixels, so child 0 exists before it is fetched. The texts it returns
        // are dropped.
        ChatSteps.rows(list, R.id.tv_cr_message);
        return list.getChildAt(0);
    }

    /** Job 4: a picked photo is previewed, uploaded and shown as an image bubble that opens the zoom view. */
    @Test
    public void sharePhoto() throws Exception {
        StubServer server = ChatSteps.fresh();
        // Image sharing depends on this server setting, and with "1" the gallery item must be
        // visible.
        ChatSteps.config(ServerConfig.ENABLE_IMAGE_IN_CHAT, "1");
        Employee karim = signInAs("1006", "Karim#2024");
        // Signed in last, 1005 is the phone that opens the room, and 1006 is the partner passed to
        // openRoom.
        signInAs("1005", "Nadia#2024");
        ChatDetailActivity room = ChatSteps.openRoom(karim).get();
        assertEquals(View.VISIBLE, room.findViewById(R.id.img_gallery).getVisibility());

        // pick grants the room's permissions, opens the attach sheet, taps the gallery item and
        // returns the file's URI as the picker result.
        pick(room, R.id.img_gallery, file("shelf.png", PNG));
        // The preview is found under the tag it was shown with, and its send button field is
        // clicked directly.
        ShareImageVideoDialog preview = (ShareImageVideoDialog) room.getFragmentManager().findFragmentByTag("ShareImageVideoDialog");
        preview.btnSendFiles.performClick();
        // The upload is asynchronous, so the test polls until the partner's copy (owner 1006)
        // holds the message. The sender's copy is read after that.
        TestSupport.waitFor("the photo message", () -> roomSize("1006", "1005") == 1);
        Chat photo = onlyMessage("1005", "1006");
        // Type 2 is what this test expects for an image message; the video test expects 3 and the
        // document test 4.
        assertEquals(2, (int) photo.getType());
        // The stored media URL is a relative path, and the stub server keeps uploads under
        // "saada/app/".
        byte[] kept = server.file("saada/app/" + photo.getMediaUrl());
        assertNotNull("the photo is kept on the server", kept);
        // Different bytes show that the app uploaded a re-encoded copy rather than the picked
        // file.
        assertFalse("what is kept is the compressed copy", Arrays.equals(PNG, kept));
        assertEquals("Shared image is the head's type", 2, (int) head("1006", "1005").getMessageType());

        View bubble = firstRow(room).findViewById(R.id.img_cr_image);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Tapping the image bubble must open the zoom dialog, which is looked up under the tag
        // "SAADA" after settling.
        bubble.performClick();
        TestSupport.settle();
        DialogFragment zoom = (DialogFragment) room.getFragmentManager().findFragmentByTag("SAADA");
        assertTrue(zoom instanceof ZoomImageDialogFragment);
        // The zoom view receives the full address: AppConfig.MEDIA_URL prefixed to the relative
        // path stored in the message.
        assertEquals(AppConfig.MEDIA_URL + photo.getMediaUrl(), zoom.getArguments().getString("IMAGE_URL"));

        // taken with the camera: it writes the photo where the room asked, then the same preview and upload follow
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the package manager resolves the
        // room's capture intent.
        shadowOf(room.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TestSupport.click(room, R.id.btn_chat_attach);
        TestSupport.click(room, R.id.img_camera);
        // The room starts the capture for a result, and the started intent carries the
        // EXTRA_OUTPUT URI it chose.
        ShadowActivity.IntentForResult capture = shadowOf(room).getNextStartedActivityForResult();
        Uri target = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acting as the camera, the test writes the photo into the app's external Pictures folder
        // under the URI's last path segment.
        File shot = new File(room.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        Files.write(shot.toPath(), PNG);
        // The result comes back with null data, so the room has to use the output file it chose
        // itself.
        shadowOf(room).receiveResult(capture.intent, Activity.RESULT_OK, null);
        TestSupport.settle();
        ((ShareImageVideoDialog) room.getFragmentManager().findFragmentByTag("ShareImageVideoDialog")).btnSendFiles.performClick();
        // Two messages: the gallery photo and this camera shot.
        TestSupport.waitFor("the second photo", () -> roomSize("1006", "1005") == 2);
    }

    /** Job 5: a video goes to the video host and shows as a video bubble that plays; over 50 MB is refused. */
    @Test
    public void shareVideo() throws Exception {
        ChatSteps.fresh();
        // Video sharing is gated by its own server setting.
        ChatSteps.config(ServerConfig.ENABLE_CHAT_VIDEO, "1");
        Employee karim = signInAs("1006", "Karim#2024");
        signInAs("1005", "Nadia#2024");
        ChatDetailActivity room = ChatSteps.openRoom(karim).get();

        File big = file("long.mp4", new byte[0]);
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // Sets the length to 50 × 1024 × 1024 + 1 = 52,428,801 bytes, one byte over the limit,
            // without writing any content.
            raf.setLength(50L * 1024 * 1024 + 1);
        }
        pick(room, R.id.img_gallery, big);
        ((ShareImageVideoDialog) room.getFragmentManager().findFragmentByTag("ShareImageVideoDialog")).btnSendFiles.performClick();
        TestSupport.settle();
        // The oversized video is refused with this toast, and the sender's copy must stay empty.
        assertEquals("Selected media exceeds size limit. Max allowed is 50 MB", TestSupport.lastToast());
        assertEquals(0, roomSize("1005", "1006"));
        // Removes the large file from the cache folder once it has been checked.
        big.delete();

        // 3000 zero bytes, far under the limit, make a video the app accepts.
        pick(room, R.id.img_gallery, file("aisle.mp4", new byte[3000]));
        ((ShareImageVideoDialog) room.getFragmentManager().findFragmentByTag("ShareImageVideoDialog")).btnSendFiles.performClick();
        TestSupport.waitFor("the video message", () -> roomSize("1006", "1005") == 1);
        Chat video = onlyMessage("1005", "1006");
        assertEquals(3, (int) video.getType());
        // The URL must be a video-host page ending in a numeric id: the video goes to that host,
        // not to the app server.
        assertTrue(video.getMediaUrl(), video.getMediaUrl().matches("https://vimeo.com/\\d+"));

        View play = firstRow(room).findViewById(R.id.btn_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Tapping play starts the player screen with the message's URL in the "video_url" extra.
        play.performClick();
        Intent player = TestSupport.nextStarted();
        assertEquals(video.getMediaUrl(), player.getStringExtra("video_url"));
        // The player activity is built from that same intent, so it loads the URL the bubble
        // passed.
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        PlayerView view = c.get().findViewById(R.id.video_view);
        // Polls until the player view has a player that reports STATE_READY; only then must the
        // loading indicator be gone.
        TestSupport.waitFor("the player", () -> view.getPlayer() != null
                && ((SimpleExoPlayer) view.getPlayer()).getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, c.get().findViewById(R.id.loading).getVisibility());
    }

    /** Job 6: a document is uploaded and shown as a file bubble; the other side's tap downloads and opens it; media is refused. */
    @Test
    public void shareDocument() throws Exception {
        StubServer server = ChatSteps.fresh();
        Employee karim = signInAs("1006", "Karim#2024");
        Employee nadia = signInAs("1005", "Nadia#2024");
        ChatDetailActivity room = ChatSteps.openRoom(karim).get();

        // A PNG picked through the documents item is rejected with a toast and opens no send
        // dialog.
        pick(room, R.id.img_documents, file("roster.png", PNG));
        assertEquals("Please select document", TestSupport.lastToast());

        // ASCII text that starts like a PDF; it is compared byte for byte after upload and after
        // download.
        byte[] pdf = "%PDF-1.4 rota for December".getBytes("UTF-8");
        pick(room, R.id.img_documents, file("rota.pdf", pdf));
        ShareFilesDialog dialog = (ShareFilesDialog) room.getFragmentManager().findFragmentByTag("ShareFilesDialog");
        dialog.btnSendFile.performClick();
        TestSupport.waitFor("the document message", () -> roomSize("1006", "1005") == 1);
        Chat doc = onlyMessage("1005", "1006");
        // Type 4 marks the document message, and its text is the file name.
        assertEquals(4, (int) doc.getType());
        assertEquals("rota.pdf", doc.getMessage());
        // Unlike the photo, the document is kept on the server exactly as picked.
        assertArrayEquals(pdf, server.file("saada/app/" + doc.getMediaUrl()));

        // Signing in as 1006 again makes the next room the receiving side, opened with 1005 as
        // partner.
        signInAs("1006", "Karim#2024");
        ChatDetailActivity his = ChatSteps.openRoom(nadia).get();
        View bubble = firstRow(his).findViewById(R.id.tv_cr_message);
        bubble.performClick();
        // The one-element array lets the lambda below store the intent it finds.
        Intent[] opened = new Intent[1];
        TestSupport.waitFor("the viewer", () -> {
            // Each poll drains every started intent and keeps only the ACTION_VIEW one, ignoring
            // anything else started along the way.
            for (Intent i = TestSupport.nextStarted(); i != null; i = TestSupport.nextStarted()) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) opened[0] = i;
            }
            return opened[0] != null;
        });
        assertEquals("application/pdf", opened[0].getType());
        // The download is saved in the app's document folder under the message's file name, with
        // the uploaded bytes.
        File saved = new File(FileUtils.getAppDocumentDir(his), "rota.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        // cleared, the room's next row is a text, and a tap on it opens no document
        shadowOf(his).clickMenuItem(R.id.action_clear_chat);
        // The clear-chat menu item asks for confirmation, and its positive button carries out the
        // clear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        ChatSteps.send(his, "Thanks");
        TextView text = firstRow(his).findViewById(R.id.tv_cr_message);
        assertEquals("Thanks", text.getText().toString());
        text.performClick();
        // Null means the tap on the text row started no activity at all.
        assertNull(TestSupport.nextStarted());
    }

    /** Jobs 5 and 6 asked for permissions first: once granted, the room opens what was tapped. */
    @Test
    public void grantedPermissionsOpenTheVideoRecorderOrTheDocumentPicker() {
        ChatSteps.fresh();
        ChatSteps.config(ServerConfig.ENABLE_CHAT_VIDEO, "1");
        Employee karim = signInAs("1006", "Karim#2024");
        signInAs("1005", "Nadia#2024");
        ChatDetailActivity room = ChatSteps.openRoom(karim).get();
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "com.example.camera";
        recorder.activityInfo.name = "Recorder";
        // Registers a handler for ACTION_VIDEO_CAPTURE, so the room can start the recorder once
        // permissions are granted.
        shadowOf(room.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), recorder);

        TestSupport.click(room, R.id.btn_chat_attach);
        TestSupport.click(room, R.id.img_video);
        // granted completes the permission request, and the intent that follows must be the video
        // capture.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, granted(room).getAction());

        // Permissions are revoked so that the documents item has to ask again instead of opening
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ChatDetailActivity.REQ_PERMISSIONS);
        TestSupport.click(room, R.id.btn_chat_attach);
        TestSupport.click(room, R.id.img_documents);
        // The documents item opens a chooser whose wrapped picker intent is in EXTRA_INTENT and
        // must carry CATEGORY_OPENABLE.
        Intent picker = granted(room).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue("the document picker", picker.hasCategory(Intent.CATEGORY_OPENABLE));
    }

    /** Grants what the room asked for, as the system dialog would, and returns what the room opened then. */
    private static Intent granted(ChatDetailActivity room) {
        // Empties the queue of activities started for a result, so the next one read can only come
        // from the grant.
        while (shadowOf(room).getNextStartedActivityForResult() != null) {
            // the permission request itself
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported granted.
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowActivity.IntentForResult opened = shadowOf(room).getNextStartedActivityForResult();
        assertNotNull("nothing opened", opened);
        return opened.intent;
    }

    /** Job 5, closed at once: video data that come back after the player's screen or dialog closed start no player. */
    @Test
    public void videoPlayersClosedBeforeTheirDataCameStartNoPlayer() {
        StubServer server = ChatSteps.fresh();
        // The player screen gets only create, start and resume, and is closed before the stub
        // server answers for the video.
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(ChatSteps.app(), VideoPlayerActivity.class).putExtra("video_url", "https://vimeo.com/100001")).create().start().resume();
        PlayerView screen = c.get().findViewById(R.id.video_view);
        // The activity is torn down while its video request is still unanswered.
        c.pause().stop().destroy();
        // Waits until the server has answered the request for video 100001 once, after the screen
        // is gone.
        TestSupport.answered(server, "vimeo/videos/100001", 1);
        // Passes if no player was attached or the attached one stayed idle.
        assertTrue("no live player", screen.getPlayer() == null
                || ((SimpleExoPlayer) screen.getPlayer()).getPlaybackState() == Player.STATE_IDLE);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        // The host's own orientation is set so the check after dismissal can prove the dialog
        // restored it.
        host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        VideoPlayerDialogFragment dialog = new VideoPlayerDialogFragment();
        Bundle args = new Bundle();
        args.putString(VideoPlayerDialogFragment.VIDEO_URL, "https://vimeo.com/100001");
        dialog.setArguments(args);
        dialog.show(host.getFragmentManager(), "video");
        // Runs the pending transaction so the dialog's view exists before the player view is
        // fetched.
        host.getFragmentManager().executePendingTransactions();
        PlayerView shown = dialog.getView().findViewById(R.id.video_view);
        // The dialog is dismissed before its video data comes back.
        dialog.dismiss();
        host.getFragmentManager().executePendingTransactions();
        assertEquals("the host's own orientation is back", ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.getRequestedOrientation());
        // The second answer for the same video: the first went to the activity above, this one to
        // the dialog.
        TestSupport.answered(server, "vimeo/videos/100001", 2);
        assertTrue("no live player", shown.getPlayer() == null
                || ((SimpleExoPlayer) shown.getPlayer()).getPlaybackState() == Player.STATE_IDLE);
    }
}
