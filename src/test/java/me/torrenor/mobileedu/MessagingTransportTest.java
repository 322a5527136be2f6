package me.torrenor.mobileedu;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.palmwin.proxy.JsonProxy;

import java.util.UUID;

import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.model.CallInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's messaging over the stand-in server's relay, with a second IM client as the peer: the
 * app signed in through MessageService (and CallService for calls) as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTransportTest {

    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User peer;
    private StandIn.Peer peerClient;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800000001", "Me");
        peer = standIn.register("13800000002", "Peer");
        standIn.signInApp(context, me);
        peerClient = standIn.peer(peer);
    }

    @After
    public void tearDown() {
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    @Test
    public void textFromPeerIsStoredInItsConversationAsUnread() throws Exception {
        signIn();
        peerClient.client.sendMessage(me.uid, "text", "hello", "m-1", 0);

        DuduMessage stored = awaitMessage("m-1");
        assertEquals("text", stored.getMsgType());
        assertEquals("hello", stored.getMsgRaw());
        assertEquals(peer.uid, stored.getConversationId());
        // The conversation's unread count is written after the message.
        StandIn.await(() -> {
            DuduConversation conversation = DBHandler_.getInstance_(context).getDuduConversation(peer.uid);
            return conversation != null && conversation.getUnreadCount() == 1;
        });
    }

    @Test
    public void textSentWithMessageSendActionsReachesPeer() throws Exception {
        signIn();
        DuduMessage message = new DuduMessage().setMsgUUID(UUID.randomUUID().toString())
                .setSendTime(System.currentTimeMillis()).setMsgType("text").setSender(me.uid)
                .setConversationId(peer.uid).setMsgRaw("hi peer").setMsgId(1)
                .setConversationType(ConversationType.USER).setMsgStatus(-1);
        MessageSendActions_.getInstance_(context).sendMessage(message);

        Object[] received = peerClient.await("textMessageReceived");
        assertEquals(me.uid, received[2]);
        assertEquals("hi peer", received[4]);
        assertEquals(message.getMsgUUID(), received[5]);
    }

    @Test
    public void textSentWhileAwayArrivesAtLogin() throws Exception {
        peerClient.client.sendMessage(me.uid, "text", "while you were away", "m-2", 0);
        peerClient.await("messageSendSuccess");

        signIn();
        assertEquals("while you were away", awaitMessage("m-2").getMsgRaw());
    }

    @Test
    public void callFromPeerRingsAndTheRejectReachesPeer() throws Exception {
        signIn();
        Robolectric.buildService(CallService_.class).create();
        CallInfo info = new CallInfo(peer.uid, "Peer", "13800000002", "86", "", "3.1.0", 0);
        peerClient.client.videoCall(me.uid, JsonProxy.toJson(info));

        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.Incoming));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live_reject"));
        Object[] reject = peerClient.await("reject");
        assertEquals(me.uid, reject[2]);
        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.Idle));
    }

    private void signIn() throws Exception {
        StandIn.loginAppToRelay(context);
    }

    private DuduMessage awaitMessage(String uuid) throws Exception {
        DuduMessage[] found = new DuduMessage[1];
        StandIn.await(() -> (found[0] = DBHandler_.getInstance_(context).getDuduMessageByMsgUUID(uuid)) != null);
        return found[0];
    }
}
