package me.torrenor.mobileedu.call.call;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.EBean;

/**
 * An incoming call shown by MainActivity, ringing while it waits. The user's accept moves to the
 * incoming-wait-connect state; the user's reject, or the caller's hangup (a missed call), record
 * the call and go back to idle. A second caller gets busy, and a phone call hands the wait over to
 * the notification state.
 */
@EBean
public class StateIncomingWaitHandler extends AbstractStateHandler {

    /**
     * Playing the ringtone is skipped unless the ringer is in normal mode.
     */
    @Override
    public void onEnter(AbstractStateHandler prevState) {
        CallState.getInstance().setStatus(CallState.Status.Incoming);
        voipAndroidManager.stopAllPlayingVideoMessage();
        if (isSound()) {
            voipAndroidManager.stopAllMp3Files();
            voipAndroidManager.playMp3File(R.raw.ringtone, false, true, false, VoipAndroid.MP3_TYPE.NOTIFICATION);
        }
    }

    @Override
    public void onLeave(AbstractStateHandler nextState) {
        voipAndroidManager.stopAllMp3Files();
        voipAndroidManager.restartAllPlayingVideoMessage();
    }

    /**
     * The answer itself (video or voice) is sent by CallService after this.
     */
    @Override
    public void onUserAccept() {
        Utils.debug("CallService userAccept " + this);
        callService.setState(callService.getIncomingWaitConnectHandler());
    }

    /**
     * CallService has already refused the call to the caller.
     */
    @Override
    public void onUserReject() {
        Utils.debug("CallService onUserReject " + this);
        callService.setState(callService.getIdleStateHandler());
        addCallMessage(0, "", "", false, true, false, 0);
        playBeep(R.raw.sound_reject);
    }

    /**
     * Hanging up an unanswered call refuses it.
     */
    @Override
    public void userHangup() {
        Utils.debug("CallService userHangup " + this);
        callService.rejectCall();
        onUserReject();
        eventSender.sendCloseLiveEvent();
    }

    /**
     * The caller gave up: a missed call, counted as unread.
     */
    @Override
    public void hangup(int status, String peerName) {
        Utils.debug("CallService hangup " + this);
        callService.setState(callService.getIdleStateHandler());
        addCallMessage(0, "", "", true, true, true, 0);
        eventSender.sendCloseLiveEvent();
    }

    @Override
    public void videoIncoming(int status, String peerName, byte[] extra) {
        super.videoIncoming(status, peerName, extra);
        callService.busyCall();
    }

    @Override
    public void onSystemCallStart() {
        Utils.debug("CallService onSystemCallStart " + this);
        callService.setState(callService.getNotificationIncomingHandler());
    }

    @Override
    public String toString() {
        return "-StateIncomingWait";
    }
}
