package me.torrenor.mobileedu.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;

import me.torrenor.mobileedu.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The launcher badge, alone in its class: the database handler, a singleton, picks the launcher
 * once, from the maker of the device it first runs on.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest extends StandInTest {

    /** Messages that come in raise the launcher's badge (a Vivo launcher here) to the unread count. */
    @Test
    public void j62BadgeCountFollowsUnreadMessages() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        StandIn.User me = standIn.register("13800001621", "Me");
        standIn.signInApp(context, me);
        StandIn.Peer peerClient = standIn.peer(standIn.register("13800001622", "Peer"));
        StandIn.loginAppToRelay(context);
        peerClient.client.sendMessage(me.uid, "text", "one", "m-62a", 0);
        peerClient.client.sendMessage(me.uid, "text", "two", "m-62b", 0);
        StandIn.await(() -> badge() == 2);
    }

    private int badge() {
        int num = -1;
        // A copy: the app's threads add broadcasts while the test reads them.
        for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (sent != null && "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(sent.getAction())) {
                num = sent.getIntExtra("notificationNum", -1);
            }
        }
        return num;
    }
}
