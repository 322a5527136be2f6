package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.palmwin.proxy.JsonProxy;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.model.CallInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the call jobs' tests share: this user and the peer (a second IM client of the relay) on the stand-in
 * server, friends (or members of a group), the app signed in to the relay with its call service, and the main
 * screen opened on a chat. The app keeps its handlers in static singletons, so each job has its own test class
 * (a JVM each).
 */
abstract class CallScreens {

    StandIn standIn;
    Context context;
    StandIn.User me;
    StandIn.User peer;
    StandIn.Peer peerClient;
    String groupId;

    private final String mobile;
    private final boolean inGroup;

    /** mobile: the numbers' stem (this user 1, the peer 2); inGroup: the two meet in a group, else as friends. */
    CallScreens(String mobile, boolean inGroup) {
        this.mobile = mobile;
        this.inGroup = inGroup;
    }

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register(mobile + "1", "Me");
        peer = standIn.register(mobile + "2", "Peer");
        BooleanSupplier met = inGroup ? meetInGroup() : meetPeer();
        standIn.signInApp(context, me);
        peerClient = standIn.peer(peer);
        StandIn.loginAppToRelay(context);
        StandIn.await(met);
        Robolectric.buildService(CallService_.class).create();
    }

    @After
    public void tearDown() {
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    /**
     * The peer asks this user to be friends and this user accepts, on the server; the app hears of it (a notice
     * kept for it) when it signs in to the relay.
     */
    BooleanSupplier meetPeer() throws Exception {
        standIn.befriend(peer, me);
        return () -> DBHandler_.getInstance_(context).getDuduContact(peer.uid) != null;
    }

    /** The peer makes a group "Class" with this user in it; the app hears of it when it signs in to the relay. */
    BooleanSupplier meetInGroup() throws Exception {
        groupId = standIn.post("/api/group/create?name=Class&member=" + me.uid, peer.session).getString("id");
        return () -> DBHandler_.getInstance_(context).getDuduGroup(groupId) != null;
    }

    /** The main screen opened on the chat with a contact ("single_chat") or a group ("group_chat"). */
    MainActivity_ openChat(String chatType, String id, int titleId, String title) throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class,
                MainActivity_.intent(context).from(id).chatType(chatType).get()).setup().get();
        StandIn.await(() -> shown(activity, titleId)
                && title.equals(((TextView) activity.findViewById(titleId)).getText().toString()));
        return activity;
    }

    static boolean shown(MainActivity_ activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    String peerCallInfo() {
        return JsonProxy.toJson(new CallInfo(peer.uid, "Peer", peer.mobile, "86", "", "3.1.0", 0));
    }

    /** From the chat with the peer: the call button and the preview's call, until the peer's phone rings. */
    MainActivity_ callPeer() throws Exception {
        MainActivity_ activity = openChat("single_chat", peer.uid, R.id.txt_title_single, "Peer");
        activity.findViewById(R.id.txt_icon_video_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_call).performClick();
        assertEquals(me.uid, peerClient.await("videoIncoming")[2]);
        return activity;
    }

    /** The peer called (callPeer) answers with video. */
    MainActivity_ talkWithPeer() throws Exception {
        MainActivity_ activity = callPeer();
        peerClient.client.accept(true, peerCallInfo());
        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.ChatLiving));
        return activity;
    }

    /** The next call data (forward data) the peer receives that the test wants. */
    byte[] peerForwardData(Predicate<byte[]> wanted) throws Exception {
        long end = System.currentTimeMillis() + StandIn.TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            byte[] data = (byte[]) peerClient.await("forwardDataReceived")[3];
            if (wanted.test(data)) {
                return data;
            }
        }
        throw new AssertionError("the peer never received that call data");
    }

    /** The next status command of that type the peer receives (JSON call data {"type", ...}). */
    JSONObject peerStatusCommand(int type) throws Exception {
        return JSON.parseObject(new String(peerForwardData(data -> data.length > 0 && data[0] == '{'
                && JSON.parseObject(new String(data, StandardCharsets.UTF_8)).getIntValue("type") == type),
                StandardCharsets.UTF_8));
    }

    /** The next server notice the peer hears through the relay. */
    JSONObject peerNotice() throws Exception {
        return JSON.parseObject((String) peerClient.await("systemNotify")[2]);
    }

    /** The main screen that the call service brings to the front for an incoming call. */
    static Intent nextStartedMainScreen() throws Exception {
        Intent[] started = new Intent[1];
        StandIn.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                != null && MainActivity_.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }
}
