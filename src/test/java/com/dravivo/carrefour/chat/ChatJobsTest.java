/*
 * Exercises the chat screens under Robolectric with several employees who sign in one after
 * another on the same database and stub server. ChatSteps.signInAs switches the current user and
 * returns that user's Employee, which later serves to open a room with them; openRoom takes either
 * an Employee or a ChatHead. The head and roomSize helpers read one side's stored copy, owner
 * first, so ("1005", "1006") is 1005's view of the conversation with 1006. Rooms are paused,
 * stopped and destroyed before switching users so that a closed room takes no further messages,
 * which one test checks directly. Some steps wait on asynchronous work such as searches, push
 * tokens and sent pushes.
 */
package com.dravivo.carrefour.chat;

import static com.dravivo.carrefour.chat.ChatSteps.head;
import static com.dravivo.carrefour.chat.ChatSteps.roomSize;
import static com.dravivo.carrefour.chat.ChatSteps.rows;
import static com.dravivo.carrefour.chat.ChatSteps.send;
import static com.dravivo.carrefour.chat.ChatSteps.signInAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.db.SAADADB;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.BroadcastMessage;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.models.Employee;
import com.dravivo.carrefour.models.ServerConfig;
import com.dravivo.carrefour.profile.ProfileActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.FcmApi;
import stubserver.StubServer;

/** Jobs of the chat (issue 7): two employees signed in one after the other share one database, as two phones share it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** Job 1: the Chat tab lists the conversations newest first with last message and unread count, and the broadcast card. */
    @Test
    public void conversations() throws Exception {
        // Resets the shared database and stub server so counts and heads start empty.
        ChatSteps.fresh();
        // The returned Employee stays usable after other users sign in, so later rooms can be
        // opened with 1001.
        Employee amina = signInAs("1001", "Secret#2024");
        signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(amina);
        send(c.get(), "Morning Amina");
        // Closing the room before the next sign-in keeps it from receiving, as the last room test
        // checks.
        c.pause().stop().destroy();
        // A few milliseconds between senders give the later messages a later timestamp, so the
        // newest-first order is not a tie.
        Thread.sleep(5);
        signInAs("1006", "Karim#2024");
        c = ChatSteps.openRoom(amina);
        send(c.get(), "Stock count is done");
        send(c.get(), "Shall I send it?");
        c.pause().stop().destroy();

        signInAs("1001", "Secret#2024");
        // Two broadcasts stored straight into the database; the one with the later time is the one
        // the admin card shows.
        SAADADB.storeBroadcastMessages(ChatSteps.app(), Arrays.asList(
                new BroadcastMessage(1, "Store audit on Monday", "2026-12-01 09:00:00.000", 0),
                new BroadcastMessage(2, "<b>Eid</b> timings", "2026-12-10 09:00:00.000", 0)));
        ChatFragment tab = ChatSteps.chatTab();
        RecyclerView heads = tab.getView().findViewById(R.id.rv_chats);
        // From 1001's side: 1006's conversation has the newest message, so it is first, with two
        // unread against one.
        assertEquals(Arrays.asList("Karim Aziz", "Nadia Saleh"), rows(heads, R.id.tv_chat_row_name));
        assertEquals(Arrays.asList("Shall I send it?", "Morning Amina"), rows(heads, R.id.tv_chat_row_msg));
        assertEquals(Arrays.asList("2", "1"), rows(heads, R.id.tv_chat_row_count));
        assertEquals("2", ((TextView) tab.getView().findViewById(R.id.tv_admin_count)).getText().toString());
        // The card text loses the HTML, so the bold tags around the first word are dropped.
        assertEquals("Eid timings", ((TextView) tab.getView().findViewById(R.id.tv_admin_msg)).getText().toString());

        signInAs("1005", "Nadia#2024");
        c = ChatSteps.openRoom(amina);
        // The tab from above is still attached, so its list updates live when the conversation
        // changes.
        send(c.get(), "Lunch?");
        assertEquals("a new message moves its conversation to the top",
                Arrays.asList("Nadia Saleh", "Karim Aziz"), rows(heads, R.id.tv_chat_row_name));
        // 1001 has not opened either room, so the new message raises that row to 2 rather than
        // resetting it.
        assertEquals(Arrays.asList("2", "2"), rows(heads, R.id.tv_chat_row_count));
    }

    /** Job 2: the new-chat button searches colleagues of the same grade from three letters on; a pick opens the room; so does a profile's chat button. */
    @Test
    public void startChat() {
        // The search starts at three letters and only lists colleagues of the signed-in user's
        // grade; two profile screens check the same grade rule.
        ChatSteps.fresh();
        signInAs("1001", "Secret#2024");
        ChatFragment tab = ChatSteps.chatTab();
        tab.getView().findViewById(R.id.fab_chats_new).performClick();
        TestSupport.settle();
        ChatProfilesFragment search = (ChatProfilesFragment) tab.getActivity().getSupportFragmentManager().findFragmentByTag("caller");
        EditText field = search.getView().findViewById(R.id.et_chat_profiles_search);
        RecyclerView found = search.getView().findViewById(R.id.rv_chat_profiles);
        // Two letters are below the threshold, so no search runs and the list stays empty.
        field.setText("la");
        TestSupport.settle();
        assertEquals(0, found.getAdapter().getItemCount());
        field.setText("lay");
        TestSupport.settle();
        assertEquals("Layla is of another grade", 0, found.getAdapter().getItemCount());
        field.setText("nadia");
        // Searching is asynchronous, so the single match is awaited rather than read after settle.
        TestSupport.waitFor("the search", () -> found.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Nadia Saleh"), rows(found, R.id.tv_profile_search_name));
        found.getChildAt(0).findViewById(R.id.parent_view).performClick();
        Intent room = TestSupport.nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1005", ((Employee) room.getSerializableExtra("emp")).getEmpId());

        // Signing in as these two returns their Employee objects for the profile screens below,
        // then 1001 signs back in.
        Employee karim = signInAs("1006", "Karim#2024");
        Employee layla = signInAs("1003", "Admin#2024");
        signInAs("1001", "Secret#2024");
        ActivityController<ProfileActivity> other = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ChatSteps.app(), ProfileActivity.class).putExtra("emp", layla)).setup();
        // The chat button is hidden with INVISIBLE, not GONE, for an employee of another grade.
        assertEquals("no chat with another grade", View.INVISIBLE, other.get().findViewById(R.id.btn_profile_chat).getVisibility());
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ChatSteps.app(), ProfileActivity.class).putExtra("emp", karim)).setup();
        TestSupport.settle();
        View chat = profile.get().findViewById(R.id.btn_profile_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        room = TestSupport.nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1006", ((Employee) room.getSerializableExtra("emp")).getEmpId());

        // The room offers what the configuration that HomeActivity loaded allows: the seed's photos on, video off.
        Robolectric.buildActivity(HomeActivity.class, TestSupport.signIn("1001", "Secret#2024")).setup();
        TestSupport.waitFor("the configuration", () -> ServerConfig.getString(ChatSteps.app(), ServerConfig.ENABLE_CHAT_VIDEO).equals("0"));
        // The intent is the one the profile's chat button started, so the room opens with 1006.
        ChatDetailActivity opened = Robolectric.buildActivity(ChatDetailActivity.class, room).setup().get();
        for (int id : new int[] {R.id.img_camera, R.id.txt_photo_icon, R.id.img_gallery, R.id.txt_gallery_icon}) {
            assertEquals(View.VISIBLE, opened.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, opened.findViewById(R.id.img_video).getVisibility());
        assertEquals(View.GONE, opened.findViewById(R.id.txt_video_icon).getVisibility());
    }

    /** Job 3: a text reaches both rooms, the heads and the receiver's unread count change, a push goes out; opening clears unread. */
    @Test
    public void sendMessage() {
        StubServer server = ChatSteps.fresh();
        Employee karim = signInAs("1006", "Karim#2024");
        signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(karim);
        ChatDetailActivity room = c.get();
        // Waits until the receiver's push token is known before sending, so the pushes checked
        // below can go out.
        TestSupport.waitFor("the receiver's push token", () -> HomeActivity.getFirebaseId("1006") != null);

        // An empty text adds nothing to the sender's copy of the room.
        send(room, "");
        assertEquals("an empty text sends nothing", 0, roomSize("1005", "1006"));

        send(room, "Hello Karim");
        send(room, "Are the shelves full?");
        RecyclerView list = room.findViewById(R.id.rv_chat_detail);
        assertEquals(Arrays.asList("Hello Karim", "Are the shelves full?"), rows(list, R.id.tv_cr_message));
        assertEquals(2, roomSize("1005", "1006"));
        assertEquals(2, roomSize("1006", "1005"));
        // The sender's head has no unread messages; the receiver's head counts both messages.
        ChatHead mine = head("1005", "1006");
        assertEquals("Are the shelves full?", mine.getMessage());
        assertEquals(0, (int) mine.getMessageCount());
        assertEquals("Karim Aziz", mine.getReceiverName());
        ChatHead his = head("1006", "1005");
        assertEquals("Nadia Saleh", his.getReceiverName());
        assertEquals(2, (int) his.getMessageCount());

        FcmApi fcm = server.module(FcmApi.class);
        // Sending is asynchronous, so the wait ends once both pushes are recorded for the
        // receiver's token.
        TestSupport.waitFor("two pushes", () -> fcm.sentTo("karims-phone-token").size() == 2);
        JsonObject push = fcm.sentTo("karims-phone-token").get(0);
        assertEquals("Nadia Saleh", push.getAsJsonObject("notification").get("title").getAsString());
        assertEquals("Hello Karim", push.getAsJsonObject("notification").get("body").getAsString());
        c.pause().stop().destroy();

        signInAs("1006", "Karim#2024");
        // Opening from the receiver's head loads both messages and resets that head's unread
        // count.
        ActivityController<ChatDetailActivity> c2 = ChatSteps.openRoom(his);
        List<String> shown = rows(c2.get().findViewById(R.id.rv_chat_detail), R.id.tv_cr_message);
        assertEquals(Arrays.asList("Hello Karim", "Are the shelves full?"), shown);
        assertEquals("opening the room clears the unread count", 0, (int) head("1006", "1005").getMessageCount());
    }
    /** Job 3, older messages: a room shows the last ten; each pull-to-refresh adds the ten before the oldest shown (that one included). */
    @Test
    public void olderMessagesLoadOnPull() {
        ChatSteps.fresh();
        // Pushes are switched off for this room so twenty sends do not each produce one.
        ChatSteps.config(ServerConfig.CHAT_PUSH_NOTIF_ENABLED, "0");
        Employee karim = signInAs("1006", "Karim#2024");
        signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(karim);
        List<String> sent = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            sent.add("m" + i);
            TestSupport.type(c.get(), R.id.et_chat_field, "m" + i);
            TestSupport.click(c.get(), R.id.btn_chat_send);
        }
        c.pause().stop().destroy();

        signInAs("1006", "Karim#2024");
        ChatDetailActivity room = ChatSteps.openRoom(head("1006", "1005")).get();
        RecyclerView list = room.findViewById(R.id.rv_chat_detail);
        // The room first shows the last ten, m11 to m20, which is subList(10, 20).
        assertEquals(sent.subList(10, 20), rows(list, R.id.tv_cr_message));
        room.onRefresh();
        TestSupport.settle();
        // The oldest shown is m11; the ten ending with it are m2 to m11, so the list becomes m2 to
        // m20, subList(1, 20).
        assertEquals(sent.subList(1, 20), rows(list, R.id.tv_cr_message));
        room.onRefresh();
        TestSupport.settle();
        // Now the oldest is m2; only m1 comes before it, so the second pull ends with all twenty.
        assertEquals(sent, rows(list, R.id.tv_cr_message));
    }

    /** Job 7: the room menu clears only the own copy, blocks and unblocks the other side, and opens the partner's profile. */
    @Test
    public void roomMenu() {
        ChatSteps.fresh();
        Employee karim = signInAs("1006", "Karim#2024");
        Employee nadia = signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(karim);
        send(c.get(), "First");
        send(c.get(), "Second");
        c.pause().stop().destroy();

        c = ChatSteps.openRoom(head("1005", "1006"));
        ChatDetailActivity room = c.get();
        // Clearing asks for confirmation; the positive button confirms, and only 1005's copy is
        // emptied.
        shadowOf(room).clickMenuItem(R.id.action_clear_chat);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(0, rows(room.findViewById(R.id.rv_chat_detail), R.id.tv_cr_message).size());
        assertEquals(0, roomSize("1005", "1006"));
        assertEquals("the other side keeps its copy", 2, roomSize("1006", "1005"));
        // The cleared conversation's head shows this text in place of the last message.
        assertEquals("You cleared chat", head("1005", "1006").getMessage());

        // 1005 blocks 1006 from this room, confirmed by the toast.
        shadowOf(room).clickMenuItem(R.id.action_block);
        TestSupport.settle();
        assertEquals("Blocked", TestSupport.lastToast());
        c.pause().stop().destroy();
        signInAs("1006", "Karim#2024");
        c = ChatSteps.openRoom(nadia);
        send(c.get(), "Hello?");
        c.pause().stop().destroy();
        // 1006's copy has First, Second and the new message; 1005's copy stays empty and its
        // unread count stays 0.
        assertEquals(3, roomSize("1006", "1005"));
        assertEquals("a blocked sender's message does not arrive", 0, roomSize("1005", "1006"));
        assertEquals(0, (int) head("1005", "1006").getMessageCount());

        signInAs("1005", "Nadia#2024");
        c = ChatSteps.openRoom(head("1005", "1006"));
        shadowOf(c.get()).clickMenuItem(R.id.action_unblock);
        TestSupport.settle();
        assertEquals("Unblocked", TestSupport.lastToast());
        signInAs("1006", "Karim#2024");
        send(ChatSteps.openRoom(nadia).get(), "Back?");
        // After unblocking, the next message from 1006 arrives again, giving one row in 1005's
        // cleared copy.
        assertEquals(1, roomSize("1005", "1006"));

        signInAs("1005", "Nadia#2024");
        // The room opened at the unblock step is still live and is used again with 1005 signed in.
        shadowOf(c.get()).clickMenuItem(R.id.action_view_profile);
        // A one-element array lets the lambda store the intent it finds, as lambdas may only
        // capture effectively final variables.
        Intent[] profile = new Intent[1];
        TestSupport.waitFor("the profile", () -> (profile[0] = TestSupport.nextStarted()) != null);
        assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals("Karim Aziz", ((Employee) profile[0].getSerializableExtra("emp")).getEmpName());

        // An employee built from JSON with only an id and name; opening the profile for it ends in
        // the inactive-account toast.
        Employee samir = new Gson().fromJson("{\"empId\":\"1004\",\"empName\":\"Samir Khan\"}", Employee.class);
        room = ChatSteps.openRoom(samir).get();
        shadowOf(room).clickMenuItem(R.id.action_view_profile);
        TestSupport.waitFor("the answer", () -> "Account no longer active".equals(TestSupport.lastToast()));
    }

    /** Job 1, back from the stack: each conversation is listed once, and a new one shows once. */
    @Test
    public void chatTabBackFromTheStackListsEachConversationOnce() {
        // Returning to the chat tab through the back stack must not add the same conversation
        // twice.
        ChatSteps.fresh();
        Employee amina = signInAs("1001", "Secret#2024");
        signInAs("1005", "Nadia#2024");
        send(ChatSteps.openRoom(amina).get(), "Morning Amina");
        signInAs("1001", "Secret#2024");
        ChatFragment tab = ChatSteps.chatTab();
        FragmentManager screens = tab.getActivity().getSupportFragmentManager();
        // Replacing the content with an empty fragment and popping it back rebuilds the tab's
        // view, so the lookups below read tab.getView() again.
        screens.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        screens.executePendingTransactions();
        screens.popBackStackImmediate();
        TestSupport.settle();
        assertEquals(Arrays.asList("Nadia Saleh"), rows(tab.getView().findViewById(R.id.rv_chats), R.id.tv_chat_row_name));

        signInAs("1006", "Karim#2024");
        send(ChatSteps.openRoom(amina).get(), "Stock count is done");
        assertEquals(Arrays.asList("Karim Aziz", "Nadia Saleh"), rows(tab.getView().findViewById(R.id.rv_chats), R.id.tv_chat_row_name));
    }

    /** Job 3 with a camera trip: the room goes on showing new messages on return, and a closed room takes none. */
    @Test
    public void roomShowsNewMessagesAfterAnOutingAndTakesNoneOnceClosed() {
        // A paused and stopped room, as when leaving for the camera, still shows messages that
        // arrive meanwhile once it resumes.
        ChatSteps.fresh();
        Employee karim = signInAs("1006", "Karim#2024");
        Employee nadia = signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(karim);
        // The activity is not recreated by pause and resume, so this RecyclerView stays the one
        // the room shows.
        RecyclerView list = c.get().findViewById(R.id.rv_chat_detail);
        c.pause().stop();
        signInAs("1006", "Karim#2024");
        send(ChatSteps.openRoom(nadia).get(), "Are you there?");
        c.start().resume();
        assertEquals(Arrays.asList("Are you there?"), rows(list, R.id.tv_cr_message));

        c.pause().stop().destroy();
        send(ChatSteps.openRoom(nadia).get(), "Call me back");
        // After destroy the old list keeps one row; the second message is not added to it.
        assertEquals("the closed room is left alone", 1, list.getAdapter().getItemCount());
    }

    /** Job 7, blocked: the message that does not arrive sends no push either. */
    @Test
    public void blockedSendersMessageSendsNoPush() {
        // The message held back by a block sends no push, while the next one after unblocking
        // does.
        StubServer server = ChatSteps.fresh();
        Employee karim = signInAs("1006", "Karim#2024");
        Employee nadia = signInAs("1005", "Nadia#2024");
        signInAs("1006", "Karim#2024");
        // This room, opened as 1006, is kept open and its menu is used again after 1005 signs in.
        ActivityController<ChatDetailActivity> his = ChatSteps.openRoom(nadia);
        shadowOf(his.get()).clickMenuItem(R.id.action_block);
        TestSupport.settle();
        assertEquals("Blocked", TestSupport.lastToast());

        signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(karim);
        TestSupport.waitFor("the receiver's push token", () -> HomeActivity.getFirebaseId("1006") != null);
        send(c.get(), "Hello?");
        assertEquals(0, roomSize("1006", "1005"));
        shadowOf(his.get()).clickMenuItem(R.id.action_unblock);
        TestSupport.settle();
        send(c.get(), "Back?");
        FcmApi fcm = server.module(FcmApi.class);
        // Waits for at least one push and lets pending work settle, so a push for the blocked
        // message would also be recorded by now.
        TestSupport.waitFor("a push", () -> fcm.sentTo("karims-phone-token").size() > 0);
        TestSupport.settle();
        List<String> pushed = new ArrayList<>();
        for (JsonObject push : fcm.sentTo("karims-phone-token")) pushed.add(push.getAsJsonObject("notification").get("body").getAsString());
        // Only the message sent after unblocking was pushed.
        assertEquals(Arrays.asList("Back?"), pushed);
    }
}
