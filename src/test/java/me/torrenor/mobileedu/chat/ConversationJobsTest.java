/*
 * Drives the home screen's conversation list and a single chat under Robolectric, with a
 * ChatScreens fixture rebuilt before each test and stopped after it. Messages come from other
 * users' IM clients, through screens.peer or a StandIn peer. The tests then open MainActivity_ and
 * poll with StandIn.await until the list or the chat shows those messages. Checks cover row order
 * and unread counts, deleting a conversation from its long-press menu, history surviving a return
 * to the list, the notification for a message received while away, and sending text or refusing an
 * empty send.
 */
package me.torrenor.mobileedu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen's conversations, receiving, a chat's history and sending text; the other side a second IM client. */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    private ChatScreens screens;

    @Before
    public void setUp() throws Exception {
        // A fresh fixture per test, so each test's messages and conversations start from the same
        // signed-in user; tearDown stops it again.
        screens = new ChatScreens("1380000121");
    }

    @After
    public void tearDown() {
        screens.stop();
    }

    @Test
    public void j09ConversationListInOrderWithUnreadAndDeleted() throws Exception {
        StandIn.User third = screens.standIn.register("13800001213", "Third");
        screens.known(third);
        // Third's message goes out first. The 20 ms sleep below gives Peer's two later messages a
        // newer time, so Peer's row must sort above Third's.
        screens.standIn.peer(third).client.sendMessage(screens.self.uid, "text", "first", "m-1", 0);
        Thread.sleep(20);
        screens.peer.client.sendMessage(screens.self.uid, "text", "hello", "m-2", 0);
        screens.peer.client.sendMessage(screens.self.uid, "text", "are you there", "m-3", 0);
        MainActivity_ main = screens.openMain();
        // Waits for both rows and for the first row to show an unread count of 2, Peer's two
        // messages. Third's row then shows 1.
        StandIn.await(() -> ChatScreens.rows(main).size() == 2 && ChatScreens.rows(main).get(0).contains("2"));
        List<List<String>> rows = ChatScreens.rows(main);
        assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("Peer", "are you there", "2")));
        assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("Third", "first", "1")));
        ListView list = main.findViewById(R.id.lv_conversations);
        ChatScreens.idle(1);
        assertInsideScreen(list.getChildAt(0));
        assertInsideScreen(list.getChildAt(1));

        // Long-presses row 1, Third's conversation, by calling the list's listener directly with a
        // freshly built row view. The first menu item then takes that conversation off the list,
        // and only Peer's row is left.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        ChatScreens.pickInListDialog(0);
        StandIn.await(() -> ChatScreens.rows(main).size() == 1);
        assertTrue(ChatScreens.rows(main).get(0).contains("Peer"));
    }

    @Test
    public void j10ChatHistoryKeptOnReturn() throws Exception {
        screens.peer.client.sendMessage(screens.self.uid, "text", "hello", "m-1", 0);
        MainActivity_ main = screens.openMain();
        StandIn.await(() -> ChatScreens.rows(main).size() == 1);
        // Opens the chat from the single row; the await below needs exactly one bubble, the hello.
        ChatScreens.tapRow(main, 0);
        StandIn.await(() -> ChatScreens.bubbles(ChatScreens.chatView(main)).size() == 1);
        assertInsideScreen(ChatScreens.chatView(main).findViewById(R.id.list_datas));
        assertInsideScreen(ChatScreens.editor(main));
        // A single chat, so the group chat view must stay hidden.
        assertFalse(main.findViewById(R.id.id_group_chat_view).isShown());

        // Back to the list and into the same chat again: it must still show exactly one bubble
        // holding the text, neither lost nor doubled.
        ChatScreens.chatView(main).findViewById(R.id.txt_icon_back).performClick();
        ChatScreens.idle(2);
        ChatScreens.tapRow(main, 0);
        List<View> shown = ChatScreens.bubbles(ChatScreens.chatView(main));
        assertEquals(1, shown.size());
        assertTrue(ChatScreens.texts(shown.get(0)).contains("hello"));
    }

    /** Shown, and whole inside the screen. */
    private static void assertInsideScreen(View view) {
        // getGlobalVisibleRect alone is true when any part of the view shows. Comparing the
        // visible rectangle with the view's own size also catches clipping: a 100 px tall view
        // half below the screen gives a 50 px rectangle and fails.
        Rect seen = new Rect();
        assertTrue(view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight());
    }

    @Test
    public void j11MessagesLiveAndOfflineWithNotification() throws Exception {
        // Sent before MainActivity_ opens, so it reaches the app while away and becomes the row's
        // last text.
        screens.peer.client.sendMessage(screens.self.uid, "text", "while away", "m-1", 0);
        MainActivity_ main = screens.openMain();
        StandIn.await(() -> ChatScreens.rows(main).size() == 1);
        assertTrue(ChatScreens.rows(main).toString(), ChatScreens.rows(main).get(0).contains("while away"));

        screens.peer.client.sendMessage(screens.self.uid, "text", "live now", "m-2", 0);
        // Checked straight after the live send: there is one notification, and it still carries
        // the away message's text.
        NotificationManager notifications = (NotificationManager) screens.context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("while away", shadowOf(shown.get(0)).getContentText().toString());

        // The live message is sent again under the same id m-2. The row is awaited with its text
        // and a count of 2, one per distinct message.
        screens.peer.client.sendMessage(screens.self.uid, "text", "live now", "m-2", 0);
        StandIn.await(() -> ChatScreens.rows(main).get(0).containsAll(Arrays.asList("live now", "2")));
    }

    @Test
    public void j12TextSentAndEmptyRefused() throws Exception {
        screens.peer.client.sendMessage(screens.self.uid, "text", "hello", "m-1", 0);
        MainActivity_ main = screens.openMain();
        StandIn.await(() -> ChatScreens.rows(main).size() == 1);
        ChatScreens.tapRow(main, 0);
        // Send with the editor empty: the need_content toast must be the latest one shown.
        ChatScreens.editor(main).findViewById(R.id.btn_chat_send).performClick();
        ChatScreens.idle(1);
        assertEquals(screens.context.getString(R.string.need_content), ShadowToast.getTextOfLatestToast());

        ((EditText) ChatScreens.editor(main).findViewById(R.id.edit_chat)).setText("hi there");
        ChatScreens.editor(main).findViewById(R.id.btn_chat_send).performClick();
        // These are the peer's textMessageReceived callback arguments; index 4 holds the text.
        Object[] received = screens.peer.await("textMessageReceived");
        assertEquals("hi there", received[4]);
    }
}
