/*
 * During a live video call, the phone's state goes ringing, off-hook, then idle. Each change must
 * send the peer a status command 9, with values 0, 0 and 1 in that order. The video call must
 * still be ChatLiving afterwards.
 */
package me.torrenor.mobileedu.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallDuringCallTest extends CallScreens {

    public PhoneCallDuringCallTest() {
        super("1380000024", false);
    }

    /** The peer is told (status command 9) that this side is off for the phone call (ringing, talking) and back at its end. */
    @Test
    public void j24PhoneCallPausesTheCallAndItsEndResumesIt() throws Exception {
        talkWithPeer();
        // The shadow's setCallState notifies the telephony listeners, which is how the app learns
        // of the phone call.
        ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // peerStatusCommand skips other call data until a JSON command of type 9 arrives, so each
        // assert reads the next such command.
        assertEquals(0, peerStatusCommand(9).getIntValue("value"));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0, peerStatusCommand(9).getIntValue("value"));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, peerStatusCommand(9).getIntValue("value"));
        // The resume leaves the call itself running; only the peer's view of this side was paused.
        assertTrue(CallState.getInstance().isStatus(CallState.Status.ChatLiving));
    }
}
