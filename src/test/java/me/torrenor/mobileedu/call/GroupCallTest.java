/*
 * The peer starts the group's call through the REST path, and this user, seeing the banner on the
 * open chat, joins it to watch and then hangs up. The peer must hear two notices in order: a role
 * change naming this user with role 2, then an exit naming this user. The test ends with the state
 * idle and the group-video button back.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A group's video call on the group chat screen; the other member uses the media server's REST paths as its
 * app would.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest extends CallScreens {

    public GroupCallTest() {
        super("1380000025", true);
    }

    @Test
    public void j25GroupCallStartedByOneIsWatchedByTheOtherWhoHangsUp() throws Exception {
        MainActivity_ activity = openChat("group_chat", groupId, R.id.txt_title_group, "Class");
        // An apply with empty roomId and attr starts a call in the group from the peer's session;
        // the chat must then show the tips banner.
        standIn.post("/api/mcu/call/apply?groupId=" + groupId + "&roomId=&attr=", peer.session);

        StandIn.await(() -> shown(activity, R.id.rl_group_video_tips));
        // The format argument 1 is the count of members in the call, here only the peer.
        assertEquals(context.getString(R.string.group_video_in_call, 1),
                ((TextView) activity.findViewById(R.id.txt_group_video_info)).getText().toString());
        activity.findViewById(R.id.btn_watch_group_video).performClick();

        JSONObject watching = peerNotice();
        assertEquals("group_call_role_change", watching.getString("type"));
        assertEquals(me.uid, watching.getJSONObject("info").getString("user_id"));
        // Role 2 is the value the server reports once this user joins from the banner; the test
        // pins that number.
        assertEquals(2, watching.getJSONObject("info").getIntValue("role"));
        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.GroupLiving)
                && shown(activity, R.id.txt_icon_hangup));

        activity.findViewById(R.id.txt_icon_hangup).performClick();
        // Notices are read in arrival order, so this must be the exit that follows the hang-up
        // tap, with no other notice between.
        JSONObject left = peerNotice();
        assertEquals("group_call_exit", left.getString("type"));
        assertEquals(me.uid, left.getJSONObject("info").getString("user_id"));
        StandIn.await(() -> CallState.getInstance().isIdle());
        assertTrue(shown(activity, R.id.txt_icon_group_video));
    }
}
