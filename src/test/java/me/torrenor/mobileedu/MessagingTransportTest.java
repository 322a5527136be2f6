package me.torrenor.mobileedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handwin.im.CallListener;
import com.handwin.im.ConnectListener;
import com.handwin.im.ImClient;
import com.handwin.im.MessageListener;
import com.palmwin.proxy.JsonProxy;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.model.CallInfo;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The app's messaging over the stand-in server's relay, with a second IM client as the peer: the
 * app signed in through MessageService (and CallService for calls) as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTransportTest {

    private StandInServer server;
    private Context context;
    private String[] me;
    private String[] peer;
    private ImClient peerClient;
    private final BlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty(HostAction.PROPERTY_SERVER, server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        me = register("13800000001", "Me");
        peer = register("13800000002", "Peer");
        new UserInfoSP_(context).edit().uid().put(me[0]).nickname().put("Me").phoneCode().put("86")
                .mobile().put("13800000001").apply();
        new SessionSP_(context).edit().session().put(me[1]).apply();
        new ServerSP_(context).edit().serverTcp().put(me[2]).serverFile().put("[\"" + server.baseUrl() + "\"]")
                .updateTime().put(System.currentTimeMillis()).apply();
        peerClient = new ImClient();
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectListener.class, MessageListener.class, CallListener.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        List<Object> event = new ArrayList<>();
                        event.add(method.getName());
                        if (args != null) {
                            event.addAll(java.util.Arrays.asList(args));
                        }
                        peerEvents.add(event.toArray());
                    }
                    return null;
                });
        peerClient.setConnectListener((ConnectListener) listener);
        peerClient.setMessageListener((MessageListener) listener);
        peerClient.setCallListener((CallListener) listener);
        peerClient.login(peer[0], peer[1], peer[2]);
        awaitPeer("messageServerLoginSuccess");
    }

    @After
    public void tearDown() {
        peerClient.logout();
        IMService_.getInstance_(context).logoutFromMessageServer();
        server.stop();
    }

    @Test
    public void textFromPeerIsStoredInItsConversationAsUnread() throws Exception {
        signIn();
        peerClient.sendMessage(me[0], "text", "hello", "m-1", 0);

        DuduMessage stored = awaitMessage("m-1");
        assertEquals("text", stored.getMsgType());
        assertEquals("hello", stored.getMsgRaw());
        assertEquals(peer[0], stored.getConversationId());
        DuduConversation conversation = DBHandler_.getInstance_(context).getDuduConversation(peer[0]);
        assertNotNull(conversation);
        assertEquals(1, conversation.getUnreadCount());
    }

    @Test
    public void textSentWithMessageSendActionsReachesPeer() throws Exception {
        signIn();
        DuduMessage message = new DuduMessage().setMsgUUID(UUID.randomUUID().toString())
                .setSendTime(System.currentTimeMillis()).setMsgType("text").setSender(me[0])
                .setConversationId(peer[0]).setMsgRaw("hi peer").setMsgId(1)
                .setConversationType(ConversationType.USER).setMsgStatus(-1);
        MessageSendActions_.getInstance_(context).sendMessage(message);

        Object[] received = awaitPeer("textMessageReceived");
        assertEquals(me[0], received[2]);
        assertEquals("hi peer", received[4]);
        assertEquals(message.getMsgUUID(), received[5]);
    }

    @Test
    public void textSentWhileAwayArrivesAtLogin() throws Exception {
        peerClient.sendMessage(me[0], "text", "while you were away", "m-2", 0);
        awaitPeer("messageSendSuccess");

        signIn();
        assertEquals("while you were away", awaitMessage("m-2").getMsgRaw());
    }

    @Test
    public void callFromPeerRingsAndTheRejectReachesPeer() throws Exception {
        signIn();
        Robolectric.buildService(CallService_.class).create();
        CallInfo info = new CallInfo(peer[0], "Peer", "13800000002", "86", "", "3.1.0", 0);
        peerClient.videoCall(me[0], JsonProxy.toJson(info));

        await(() -> CallState.getInstance().isStatus(CallState.Status.Incoming));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live_reject"));
        Object[] reject = awaitPeer("reject");
        assertEquals(me[0], reject[2]);
        await(() -> CallState.getInstance().isStatus(CallState.Status.Idle));
    }

    /** MessageService as the app starts it, then the sign-in to the relay that CallService asks for. */
    private void signIn() throws Exception {
        Robolectric.buildService(MessageService_.class).create();
        SystemActions_.getInstance_(context).loginToTcpServer("en", "0086");
        await(() -> IMService_.getInstance_(context).messageServerIsLogined());
    }

    private DuduMessage awaitMessage(String uuid) throws Exception {
        DuduMessage[] found = new DuduMessage[1];
        await(() -> (found[0] = DBHandler_.getInstance_(context).getDuduMessageByMsgUUID(uuid)) != null);
        return found[0];
    }

    private Object[] awaitPeer(String callback) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] event = peerEvents.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && callback.equals(event[0])) {
                return event;
            }
        }
        throw new AssertionError("the peer never heard " + callback);
    }

    private static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A new user of the stand-in server: [uid, session, tcp servers]. */
    private String[] register(String mobile, String nickname) throws Exception {
        String code = post("/api/phone/authcode?countrycode=86&mobile=" + mobile).getString("verify_code");
        JSONObject user = post("/api/user/register?countrycode=86&mobile=" + mobile + "&authcode=" + code
                + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&sex=1&language=en");
        return new String[]{user.getString("id"), user.getString("session"),
                user.getJSONArray("tcp_servers").toJSONString()};
    }

    private JSONObject post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }
}
