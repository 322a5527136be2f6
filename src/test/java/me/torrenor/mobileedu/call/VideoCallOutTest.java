/*
 * Calls the peer twice from the chat. The first time the peer answers busy, so the app must show
 * the xxx_is_a_call toast naming "Peer" and return to idle. Two simulated seconds later, a second
 * call that the peer answers with video must show the call timer.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertTrue;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoCallOutTest extends CallScreens {

    public VideoCallOutTest() {
        super("1380000021", false);
    }

    @Test
    public void j21VideoCallFromTheChatIsAnsweredAndTalks() throws Exception {
        // A peer on another call answers busy: the call ends with that tip.
        callPeer();
        peerClient.client.busy();
        String busy = context.getString(R.string.xxx_is_a_call, "Peer");
        // Waiting for the toast before the idle state ties the end of the call to the busy answer.
        StandIn.await(() -> busy.equals(ShadowToast.getTextOfLatestToast()));
        StandIn.await(() -> CallState.getInstance().isIdle());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // talkWithPeer opens a new chat screen and calls again; the timer is shown only once the
        // call is live.
        assertTrue(shown(talkWithPeer(), R.id.txt_timer));
    }
}
