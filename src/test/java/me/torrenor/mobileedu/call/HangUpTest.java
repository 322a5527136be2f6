/*
 * After talkWithPeer, tapping the call screen's hang-up must send the peer a "hangup" event
 * carrying this user's uid, return the call state to idle and hide the timer.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HangUpTest extends CallScreens {

    public HangUpTest() {
        super("1380000023", false);
    }

    @Test
    public void j23HangUpFromTheCallScreenEndsItForBoth() throws Exception {
        MainActivity_ activity = talkWithPeer();
        activity.findViewById(R.id.btn_hangup).performClick();
        // Element 2 of the awaited event's arguments holds the caller's uid.
        assertEquals(me.uid, peerClient.await("hangup")[2]);
        StandIn.await(() -> CallState.getInstance().isIdle());
        assertFalse(shown(activity, R.id.txt_timer));
    }
}
