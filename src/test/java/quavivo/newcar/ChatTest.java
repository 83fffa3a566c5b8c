/*
 * Tests the chat screens: the conversation list reached from the drawer, loaded history, sending
 * through the server, and live messages pushed over a SignalR hub by a second client. They also
 * cover reconnecting and disconnecting as the screen pauses, resumes and stops, and a hub that
 * never answers. Hub openings are counted from "Connected" lines under the SimpleSignalR log tag.
 * Stored messages are searched under the store's lock.
 */
package quavivo.newcar;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;
import standin.server.Store;

import static org.junit.Assert.assertEquals;

public class ChatTest extends AppTest {

    /** The row's text, "<" received or ">" sent, as the adapter shows it. */
    private String row(RecyclerView rv, int i) throws Exception {
        // Waits until the RecyclerView has bound a holder at i. A row whose recvLayout is visible
        // counts as received; any other counts as sent.
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        View v = rv.findViewHolderForAdapterPosition(i).itemView;
        return v.findViewById(R.id.recvLayout).getVisibility() == View.VISIBLE
                ? "<" + text(v, R.id.recvMsgTextView) : ">" + text(v, R.id.sendMsgTextView);
    }

    /**
     * Scans under the store's lock because server threads add messages. Returns the first message
     * with exactly that text, or null.
     */
    private Store.Message stored(String text) {
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages) if (m.text.equals(text)) return m;
        }
        return null;
    }

    /** How many times a chat screen's hub connection has opened. */
    private long hubOpened() {
        // The count only grows, so a reconnect after resume shows up as 2.
        return ShadowLog.getLogsForTag("SimpleSignalR").stream().filter(l -> l.msg.equals("Connected")).count();
    }

    /**
     * Signed in as user 1, who has one conversation with user 3. Opening it must pass conversation
     * 1 and the partner's id and name.
     */
    @Test
    public void conversationsHistorySendAndLive() throws Exception {
        signIn("0500000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        main.openDrawer(null);
        tapTag(main, "CHAT");
        RecyclerView threads = main.findViewById(R.id.recyclerView);
        waitFor(() -> threads.getAdapter().getItemCount() == 1);
        waitFor(() -> threads.findViewHolderForAdapterPosition(0) != null);
        View thread = threads.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sara Hassan|Can I see it tomorrow?", text(thread, R.id.nameTextView) + "|" + text(thread, R.id.msgTextView));
        thread.performClick();
        Intent in = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("1|3|Sara Hassan|Sara Hassan", in.getStringExtra("CONV_ID") + "|" + in.getStringExtra("TO_USER_ID")
                + "|" + in.getStringExtra("TO_USER_NAME") + "|" + in.getStringExtra("FULLNAME"));

        // Built through an ActivityController so the test can later pause, resume and stop the
        // screen itself.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, in).setup();
        ChatActivity chat = screen.get();
        RecyclerView msgs = chat.findViewById(R.id.chatRecyclerView);
        // Waits for both the three history rows and one hub connection, so live messages are not
        // sent before the screen listens.
        waitFor(() -> msgs.getAdapter().getItemCount() == 3 && hubOpened() == 1);
        assertEquals("<Is the Camry still available?", row(msgs, 0));
        assertEquals(">نعم، ما زالت متاحة", row(msgs, 1));
        assertEquals("<Can I see it tomorrow?", row(msgs, 2));

        ((EditText) chat.findViewById(R.id.msgEditText)).setText("Tomorrow at 5");
        chat.findViewById(R.id.sendImageButton).performClick();
        waitFor(() -> stored("Tomorrow at 5") != null);
        Store.Message m = stored("Tomorrow at 5");
        // The sent message must be stored in conversation 1, from user 1 to user 3, and shown as a
        // sent row at index 3.
        assertEquals("1|1|3", m.conversationId + "|" + m.fromId + "|" + m.toId);
        assertEquals(">Tomorrow at 5", row(msgs, 3));

        // A second client connects as user 3 and invokes the hub with the payload. The screen must
        // show it as a received row at index 4, and the server must store it under conversation 1.
        HubConnection other = new HubConnection(AppZone.BASE_URL, "UserID=3", true, (s, l) -> { });
        HubProxy hub = other.createHubProxy("NewCarHub");
        other.start(new ServerSentEventsTransport(other.getLogger())).get();
        Map<String, Object> data = new HashMap<>();
        data.put("conversation_id", 1);
        data.put("FromUserID", "3");
        data.put("FromUserName", "Sara Hassan");
        data.put("ToUserID", "1");
        data.put("ToUserName", "أحمد علي");
        data.put("Message", "See you then");
        hub.invoke("Recieve", data).get();
        waitFor(() -> msgs.getAdapter().getItemCount() == 5);
        assertEquals("<See you then", row(msgs, 4));
        assertEquals("1", stored("See you then").conversationId);

        screen.pause().resume(); // a dialog over the screen: still one connection, one copy of each message
        waitFor(() -> hubOpened() == 2);
        hub.invoke("Recieve", data).get();
        waitFor(() -> msgs.getAdapter().getItemCount() >= 6);
        // The sleep and idle give any duplicate delivery time to arrive, so the exact count of 6
        // proves a single copy.
        Thread.sleep(1500);
        idle();
        assertEquals(6, msgs.getAdapter().getItemCount());

        screen.pause().stop(); // leaving the screen disconnects from the hub
        // After stop, another invoke must add no row.
        hub.invoke("Recieve", data).get();
        Thread.sleep(1500);
        idle();
        assertEquals(6, msgs.getAdapter().getItemCount());
    }

    /**
     * BASE_URL is pointed at a server that never answers. The screen must open within 3 s. Once
     * the hub logs an error, sending adds no row and leaves the text in the field.
     */
    @Test
    public void slowHubLeavesTheScreenFreeAndAFailedOneSendsNothing() throws Exception {
        signIn("0500000001", "123456");
        AppZone.BASE_URL = silentServer();
        long opening = System.currentTimeMillis();
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("CONV_ID", "1")
                .putExtra("TO_USER_ID", "3").putExtra("TO_USER_NAME", "Sara Hassan").putExtra("FULLNAME", "Sara Hassan"));
        check(System.currentTimeMillis() - opening < 3000, "shown without waiting for the hub");
        waitFor(() -> ShadowLog.getLogsForTag("SimpleSignalR").stream().anyMatch(l -> l.type == Log.ERROR));
        EditText field = chat.findViewById(R.id.msgEditText);
        field.setText("Hello?");
        chat.findViewById(R.id.sendImageButton).performClick();
        idle();
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.chatRecyclerView)).getAdapter().getItemCount());
        assertEquals("Hello?", field.getText().toString());
    }
}
