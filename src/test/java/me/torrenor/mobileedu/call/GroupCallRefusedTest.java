/*
 * With this user and the peer in one group, the peer removes this user after the chat is open, and
 * this user then starts the group video. The app must show the create-fail toast and return the
 * call state to idle. The waiting panel must be hidden and the group-video button shown again.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupCallRefusedTest extends CallScreens {

    public GroupCallRefusedTest() {
        // Its own number stem gives this class users of its own on the server, apart from the
        // other call tests.
        super("1380000027", true);
    }

    /** The server refuses the room (this user was just removed from the group): no "connecting" tip stays. */
    @Test
    public void j25StartRefusedLeavesNoConnectingTip() throws Exception {
        MainActivity_ activity = openChat("group_chat", groupId, R.id.txt_title_group, "Class");
        // The removal comes after the chat is open, so the screen still offers the group-video
        // button to tap.
        standIn.post("/api/group/remove?groupId=" + groupId + "&member=" + me.uid, peer.session);

        activity.findViewById(R.id.txt_icon_group_video).performClick();
        // The toast is checked before the idle state, since both come from the refused start and
        // only the toast names the reason.
        StandIn.await(() -> context.getString(R.string.group_video_create_fail).equals(ShadowToast.getTextOfLatestToast()));
        StandIn.await(() -> CallState.getInstance().isIdle());
        assertFalse(shown(activity, R.id.rl_group_video_wait));
        assertTrue(shown(activity, R.id.txt_icon_group_video));
    }
}
