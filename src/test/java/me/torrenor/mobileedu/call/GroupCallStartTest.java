/*
 * Opens the group chat and taps its group-video icon. The peer's next server notice must be a
 * "group_call_apply" from this user for this group. The test then waits until the call state is
 * GroupLiving with the hang-up button on screen.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupCallStartTest extends CallScreens {

    public GroupCallStartTest() {
        super("1380000028", true);
    }

    /** The call started from the group chat's title: the other member hears of it and this user is in it. */
    @Test
    public void j25GroupCallStartedHereReachesTheOtherMember() throws Exception {
        MainActivity_ activity = openChat("group_chat", groupId, R.id.txt_title_group, "Class");
        activity.findViewById(R.id.txt_icon_group_video).performClick();

        // peerNotice blocks on the peer's next "systemNotify", so this is the first notice after
        // the tap; an earlier unrelated notice would fail the asserts.
        JSONObject started = peerNotice();
        assertEquals("group_call_apply", started.getString("type"));
        assertEquals(me.uid, started.getJSONObject("info").getString("from"));
        assertEquals(groupId, started.getJSONObject("info").getString("group_id"));
        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.GroupLiving)
                && shown(activity, R.id.txt_icon_hangup));
    }
}
