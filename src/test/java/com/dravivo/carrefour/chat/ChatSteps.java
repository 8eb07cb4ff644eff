package com.dravivo.carrefour.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravivo.carrefour.AppState;
import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.util.AppData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Shared steps of the chat job tests: one database for all "phones", sign-ins one after another, rooms. */
final class ChatSteps {

    static final String ROOT = FirebaseConstants.SAADA_ROOT + "/";

    private ChatSteps() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server laid anew, an empty chat database and the server settings as a fresh start reads them. */
    static StubServer fresh() {
        StubServer server = TestSupport.server();
        FirebaseDatabase.getInstance().getReference("").setValue(null);
        TestSupport.settle();
        // a fresh phone: no broadcasts kept from an earlier test, its own folders shared by the file provider
        AppState.clearLocalMessages();
        AppState.forgetFileProviderRoots();
        config(ServerConfig.CHAT_PUSH_NOTIF_ENABLED, "1");
        return server;
    }

    /** Stores a server setting as loadConfigurations does, and drops the flags a running app has cached. */
    static void config(String key, String value) {
        app().getSharedPreferences("SAADA", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        AppState.forgetServerConfigFlags();
    }

    /** Signs out whoever is signed in and signs this employee in (the next phone). */
    static Employee signInAs(String id, String password) {
        AppData.clearLoginDetails(app());
        TestSupport.signIn(id, password);
        return AppData.getEmployee(app());
    }

    static ActivityController<ChatDetailActivity> openRoom(Employee partner) {
        return open(new Intent(app(), ChatDetailActivity.class).putExtra("emp", partner));
    }

    static ActivityController<ChatDetailActivity> openRoom(ChatHead head) {
        return open(new Intent(app(), ChatDetailActivity.class).putExtra("chat", head));
    }

    private static ActivityController<ChatDetailActivity> open(Intent intent) {
        ActivityController<ChatDetailActivity> c = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup();
        TestSupport.settle();
        return c;
    }

    static void send(ChatDetailActivity room, String text) {
        TestSupport.type(room, R.id.et_chat_field, text);
        TestSupport.click(room, R.id.btn_chat_send);
        TestSupport.settle();
    }

    /** Opens the attach sheet, taps the item with this id and answers the picker with the file. */
    static void pick(ChatDetailActivity room, int item, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ChatDetailActivity.REQ_PERMISSIONS);
        TestSupport.click(room, R.id.btn_chat_attach);
        TestSupport.click(room, item);
        ShadowActivity.IntentForResult picker = shadowOf(room).getNextStartedActivityForResult();
        shadowOf(room).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.settle();
    }

    /** A file of this many bytes in the app's cache, standing for one on the phone. */
    static File file(String name, byte[] bytes) {
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /** Puts the Chat tab's fragment on a bare screen, so its list shows only what the test laid. */
    static ChatFragment chatTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        ChatFragment fragment = new ChatFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestSupport.settle();
        return fragment;
    }

    /** The value stored at the path below the chat root, read as the app reads it. */
    @SuppressWarnings("unchecked")
    static <T> T read(String path, Class<T> type) {
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(ROOT + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        TestSupport.waitFor(path, () -> done[0]);
        return (T) value[0];
    }

    static ChatHead head(String owner, String partner) {
        return read(FirebaseConstants.LAST_MESSAGES + "/" + owner + "/" + partner, ChatHead.class);
    }

    /** Number of messages in the owner's copy of the room. */
    static int roomSize(String owner, String partner) {
        Map<?, ?> room = read(FirebaseConstants.CHAT_ROOMS + "/" + owner + "/" + partner, Map.class);
        return room == null ? 0 : room.size();
    }

    /** The texts of the view with this id in each row the list shows, top to bottom. */
    static List<String> rows(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            texts.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "");
        }
        return texts;
    }
}
