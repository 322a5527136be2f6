package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group's video call on the group chat screen, the other member a second IM client of the relay that
 * uses the media server's REST paths as its app would.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallJobsTest {

    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User peer;
    private StandIn.Peer peerClient;
    private String groupId;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13800000251", "Me");
        peer = standIn.register("13800000252", "Peer");
        groupId = standIn.post("/api/group/create?name=Class&member=" + me.uid, peer.session).getString("id");
        standIn.signInApp(context, me);
        peerClient = standIn.peer(peer);
        StandIn.loginAppToRelay(context);
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduGroup(groupId) != null);
        CallScreens.startCallService();
    }

    @After
    public void tearDown() {
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    /** The next server notice the peer hears through the relay. */
    private JSONObject peerNotice() throws Exception {
        return JSON.parseObject((String) peerClient.await("systemNotify")[2]);
    }

    @Test
    public void j25GroupCallStartedByOneIsWatchedByTheOtherWhoHangsUp() throws Exception {
        MainActivity_ activity = CallScreens.openChat(context, "group_chat", groupId, R.id.txt_title_group, "Class");
        standIn.post("/api/mcu/call/apply?groupId=" + groupId + "&roomId=&attr=", peer.session);

        StandIn.await(() -> CallScreens.shown(activity, R.id.rl_group_video_tips));
        assertEquals(context.getString(R.string.group_video_in_call, 1),
                ((TextView) activity.findViewById(R.id.txt_group_video_info)).getText().toString());
        activity.findViewById(R.id.btn_watch_group_video).performClick();

        JSONObject watching = peerNotice();
        assertEquals("group_call_role_change", watching.getString("type"));
        assertEquals(me.uid, watching.getJSONObject("info").getString("user_id"));
        assertEquals(2, watching.getJSONObject("info").getIntValue("role"));
        StandIn.await(() -> CallScreens.shown(activity, R.id.txt_icon_hangup));

        activity.findViewById(R.id.txt_icon_hangup).performClick();
        JSONObject left = peerNotice();
        assertEquals("group_call_exit", left.getString("type"));
        assertEquals(me.uid, left.getJSONObject("info").getString("user_id"));
        StandIn.await(() -> CallState.getInstance().isIdle());
        assertTrue(CallScreens.shown(activity, R.id.txt_icon_group_video));
    }
}
