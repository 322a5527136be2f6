package me.torrenor.mobileedu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handwin.im.CallListener;
import com.handwin.im.ConnectListener;
import com.handwin.im.ImClient;
import com.handwin.im.MessageListener;
import com.handwin.im.UserListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;

import standin.server.StandInServer;

/**
 * Test support for the jobs' tests: the stand-in server with the app pointed at it (its own host setting,
 * and the JVM's proxy for the fixed outside hosts), users signed up on
 * it as the app's REST calls do, the app's saved session, and a peer that is a second IM client.
 */
public final class StandIn {
    /** How long a test waits for the app or the peer. */
    public static final long TIMEOUT_MS = 10000;
    public final StandInServer server;
    private final List<Peer> peers = new ArrayList<>();

    public StandIn() {
        // The app's background pool as a phone of eight cores has it (AA sizes it at twice the cores): on a
        // machine of two, the start's downloads would keep the received messages waiting.
        BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(16));
        server = StandInServer.start();
        System.setProperty(HostAction.PROPERTY_SERVER, server.baseUrl());
        // The fixed outside hosts the app names (CDN, flags, costumes, bug reports) reach the server as
        // Android's clients reach the device's proxy; loopback addresses stay direct (http.nonProxyHosts).
        URI base = URI.create(server.baseUrl());
        System.setProperty("http.proxyHost", base.getHost());
        System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
    }

    /** A user of the stand-in server, signed up with a verify code: uid, session and the relay's address. */
    public static final class User {
        public final String uid;
        public final String session;
        public final String tcpServers;
        public final String mobile;
        public final String nickname;

        User(String uid, String session, String tcpServers, String mobile, String nickname) {
            this.uid = uid;
            this.session = session;
            this.tcpServers = tcpServers;
            this.mobile = mobile;
            this.nickname = nickname;
        }
    }

    public User register(String mobile, String nickname) throws Exception {
        String code = post("/api/phone/authcode?countrycode=86&mobile=" + mobile, null).getString("verify_code");
        JSONObject user = post("/api/user/register?countrycode=86&mobile=" + mobile + "&authcode=" + code
                + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&sex=1&language=en", null);
        return new User(user.getString("id"), user.getString("session"),
                user.getJSONArray("tcp_servers").toJSONString(), mobile, nickname);
    }

    /** The user's number signed in again with a verify code (as on another phone): a new session. */
    public User bind(User user) throws Exception {
        String code = post("/api/phone/authcode?countrycode=86&mobile=" + user.mobile, null).getString("verify_code");
        JSONObject again = post("/api/user/bind/device?countrycode=86&mobile=" + user.mobile + "&authcode=" + code,
                null);
        return new User(user.uid, again.getString("session"), user.tcpServers, user.mobile, user.nickname);
    }

    /** a asks b to be friends and b accepts, on the server. */
    public void befriend(User a, User b) throws Exception {
        post("/api/contact/addFriend?id=" + b.uid, a.session);
        post("/api/friend/accept?user=" + a.uid, b.session);
    }

    /** The app's saved session for this user, and its REST client's session, as sign-in leaves them. */
    public void signInApp(Context context, User user) {
        new UserInfoSP_(context).edit().uid().put(user.uid).nickname().put(user.nickname).phoneCode().put("86")
                .mobile().put(user.mobile).apply();
        new SessionSP_(context).edit().session().put(user.session).apply();
        new ServerSP_(context).edit().serverTcp().put(user.tcpServers)
                .serverFile().put("[\"" + server.baseUrl() + "\"]")
                .updateTime().put(System.currentTimeMillis()).apply();
        NetHandler_.getInstance_(context).init(user.session, "86");
    }

    /** The app's sign-in to the relay as it makes it at start: MessageService created, then the TCP login. */
    public static void loginAppToRelay(Context context) throws Exception {
        Robolectric.buildService(MessageService_.class).create();
        SystemActions_.getInstance_(context).loginToTcpServer("en", "0086");
        await(() -> IMService_.getInstance_(context).messageServerIsLogined());
    }

    /** A POST (or GET when method is given) to the stand-in server in the name of a session. */
    public JSONObject post(String path, String session) throws Exception {
        return call("POST", path, session);
    }

    public JSONObject call(String method, String path, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("client-session", session);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    /** A second IM client signed in to the relay as this user; each listener call is queued as [name, args…]. */
    public Peer peer(User user) throws Exception {
        Peer peer = new Peer();
        Object listener = Proxy.newProxyInstance(StandIn.class.getClassLoader(),
                new Class<?>[]{ConnectListener.class, MessageListener.class, CallListener.class, UserListener.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        List<Object> event = new ArrayList<>();
                        event.add(method.getName());
                        if (args != null) {
                            event.addAll(Arrays.asList(args));
                        }
                        peer.events.add(event.toArray());
                    }
                    return null;
                });
        peer.client.setConnectListener((ConnectListener) listener);
        peer.client.setMessageListener((MessageListener) listener);
        peer.client.setCallListener((CallListener) listener);
        peer.client.setUserListener((UserListener) listener);
        peer.client.login(user.uid, user.session, user.tcpServers);
        peer.await("messageServerLoginSuccess");
        peers.add(peer);
        return peer;
    }

    public static final class Peer {
        public final ImClient client = new ImClient();
        public final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        /** Waits, idling the main looper, for the listener call of that name and returns it. */
        public Object[] await(String callback) throws Exception {
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] event = events.poll(50, TimeUnit.MILLISECONDS);
                if (event != null && callback.equals(event[0])) {
                    return event;
                }
            }
            throw new AssertionError("the peer never heard " + callback);
        }
    }

    /**
     * Utils keeps the time of the last tap in a static map; the clock starts anew in each test, so a
     * tap kept from an earlier test would make this test's taps look like double taps.
     */
    public static void forgetTaps() throws Exception {
        Field taps = Utils.class.getDeclaredField("lastClickTimes");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
    }

    /** Waits for the condition, idling the main looper between looks. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public void stop() {
        for (Peer peer : peers) {
            peer.client.logout();
        }
        server.stop();
    }
}
