package com.dravivo.carrefour.chat;

import static com.dravivo.carrefour.chat.ChatSteps.head;
import static com.dravivo.carrefour.chat.ChatSteps.roomSize;
import static com.dravivo.carrefour.chat.ChatSteps.rows;
import static com.dravivo.carrefour.chat.ChatSteps.send;
import static com.dravivo.carrefour.chat.ChatSteps.signInAs;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.dravivo.carrefour.R;
import com.dravivo.carrefour.TestSupport;
import com.dravivo.carrefour.home.HomeActivity;
import com.dravivo.carrefour.models.ChatHead;
import com.dravivo.carrefour.models.Employee;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.FcmApi;
import stubserver.StubServer;

/** Jobs of the chat (issue 7): two employees signed in one after the other share one database, as two phones share it. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** Job 3: a text reaches both rooms, the heads and the receiver's unread count change, a push goes out; opening clears unread. */
    @Test
    public void sendMessage() {
        StubServer server = ChatSteps.fresh();
        Employee karim = signInAs("1006", "Karim#2024");
        signInAs("1005", "Nadia#2024");
        ActivityController<ChatDetailActivity> c = ChatSteps.openRoom(karim);
        ChatDetailActivity room = c.get();
        TestSupport.waitFor("the receiver's push token", () -> HomeActivity.getFirebaseId("1006") != null);

        send(room, "");
        assertEquals("an empty text sends nothing", 0, roomSize("1005", "1006"));

        send(room, "Hello Karim");
        send(room, "Are the shelves full?");
        RecyclerView list = room.findViewById(R.id.rv_chat_detail);
        assertEquals(Arrays.asList("Hello Karim", "Are the shelves full?"), rows(list, R.id.tv_cr_message));
        assertEquals(2, roomSize("1005", "1006"));
        assertEquals(2, roomSize("1006", "1005"));
        ChatHead mine = head("1005", "1006");
        assertEquals("Are the shelves full?", mine.getMessage());
        assertEquals(0, (int) mine.getMessageCount());
        assertEquals("Karim Aziz", mine.getReceiverName());
        ChatHead his = head("1006", "1005");
        assertEquals("Nadia Saleh", his.getReceiverName());
        assertEquals(2, (int) his.getMessageCount());

        FcmApi fcm = server.module(FcmApi.class);
        TestSupport.waitFor("two pushes", () -> fcm.sentTo("karims-phone-token").size() == 2);
        JsonObject push = fcm.sentTo("karims-phone-token").get(0);
        assertEquals("Nadia Saleh", push.getAsJsonObject("notification").get("title").getAsString());
        assertEquals("Hello Karim", push.getAsJsonObject("notification").get("body").getAsString());
        c.pause().stop().destroy();

        signInAs("1006", "Karim#2024");
        ActivityController<ChatDetailActivity> c2 = ChatSteps.openRoom(his);
        List<String> shown = rows(c2.get().findViewById(R.id.rv_chat_detail), R.id.tv_cr_message);
        assertEquals(Arrays.asList("Hello Karim", "Are the shelves full?"), shown);
        assertEquals("opening the room clears the unread count", 0, (int) head("1006", "1005").getMessageCount());
    }
}
