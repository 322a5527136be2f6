/*
 * Three video calls from the peer in one test, on one main screen. The first is rejected from the
 * ringing screen, the second is given up by the peer and stored as missed, and the third is
 * answered. The first call's intent builds the activity; each later call's intent reaches the same
 * controller through newIntent, as when the call service brings the screen forward again.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends CallScreens {

    public IncomingCallTest() {
        super("1380000022", false);
    }

    @Test
    public void j22IncomingCallRejectedThenOneAnswered() throws Exception {
        peerClient.client.videoCall(me.uid, peerCallInfo());
        // nextStartedMainScreen waits until the call service starts the main screen, and that
        // intent builds the activity.
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, nextStartedMainScreen())
                .setup();
        MainActivity_ activity = main.get();
        StandIn.await(() -> shown(activity, R.id.view_hangup));
        activity.findViewById(R.id.view_hangup).performClick();
        // Rejecting sends the peer a "reject" event whose element 2 is this user's uid.
        assertEquals(me.uid, peerClient.await("reject")[2]);
        StandIn.await(() -> CallState.getInstance().isIdle());

        // The peer gives up before an answer: the call is kept as a missed one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        peerClient.client.videoCall(me.uid, peerCallInfo());
        // newIntent hands the new call to the existing activity instead of building a second
        // screen.
        main.newIntent(nextStartedMainScreen());
        // The new call's screen, not the last one's before it is hidden.
        StandIn.await(() -> !CallState.getInstance().isIdle() && shown(activity, R.id.txt_answer));
        peerClient.client.hangup();
        StandIn.await(() -> CallState.getInstance().isIdle());
        StandIn.await(() -> {
            // The latest stored message with the peer is the call record; its raw text holding
            // "missed":1 marks the unanswered call.
            DuduMessage call = DBHandler_.getInstance_(context).getDuduMessageLatest(peer.uid);
            return call != null && call.getMsgRaw().contains("\"missed\":1");
        });

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        peerClient.client.videoCall(me.uid, peerCallInfo());
        // The third call goes through the same steps as the second, so its answer button is the
        // new call's.
        main.newIntent(nextStartedMainScreen());
        StandIn.await(() -> !CallState.getInstance().isIdle() && shown(activity, R.id.txt_answer));
        activity.findViewById(R.id.txt_answer).performClick();
        // Answering makes this side signal "sendMediaDataStart" with its uid before the state
        // reaches ChatLiving.
        assertEquals(me.uid, peerClient.await("sendMediaDataStart")[2]);
        StandIn.await(() -> CallState.getInstance().isStatus(CallState.Status.ChatLiving));
        assertTrue(shown(activity, R.id.txt_timer));
    }
}
