package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.model.CallInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One-to-one calls from the chat screen, the other side a second IM client of the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User peer;
    private StandIn.Peer peerClient;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800000211", "Me");
        peer = standIn.register("13800000212", "Peer");
        CallScreens.befriend(standIn, me, peer);
        standIn.signInApp(context, me);
        peerClient = standIn.peer(peer);
        CallScreens.signIn(context, peer.uid);
    }

    @After
    public void tearDown() {
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    private MainActivity_ openChatWithPeer() throws Exception {
        return CallScreens.openChat(context, "single_chat", peer.uid, R.id.txt_title_single, "Peer");
    }

    private String peerCallInfo() {
        return JsonProxy.toJson(new CallInfo(peer.uid, "Peer", peer.mobile, "86", "", "3.1.0", 0));
    }

    @Test
    public void j21VideoCallFromTheChatIsAnsweredAndTalks() throws Exception {
        MainActivity_ activity = openChatWithPeer();
        activity.findViewById(R.id.txt_icon_video_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_call).performClick();

        Object[] incoming = peerClient.awai
        assertEquals(me.uid, incoming[2]);
        peerClient.client.accept(true, peerCallInfo());

        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.ChatLiving));
        View talking = activity.findViewById(R.id.txt_timer);
        assertTrue(talking.isShown());
    }
}
