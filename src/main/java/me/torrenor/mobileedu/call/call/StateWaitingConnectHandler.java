/*
 * Handles call events while a one-to-one call waits for media to connect. When the peer's media
 * start arrives, the shared call service moves to the living state; on hangup, reject or a user
 * cancel it moves to idle. Each exit path switches state first and then calls exitCall, which
 * sends the close event and records a zero-length call entry. Local broadcasts tell the UI when
 * connecting begins and when the call is live.
 */
package me.torrenor.mobileedu.call.call;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.handwin.im.CallType;
import com.handwin.im.NetworkType;

import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

/**
 * @see AbstractStateHandler
 * 等待连接状态，双方接通后会由该状态切换到通话中状态
 */
@EBean
public class StateWaitingConnectHandler extends AbstractStateHandler {
    @Override
    public void sendMediaDataStart(int status, String peerName, CallType callType, NetworkType netType, int cpuLevel, int aspect, String audioSdp, String peerOS, String voipSdp, int bitRate) {
        Utils.debug("CallService sendMediaDataStart " + this);
        // The peer's network type and the living state are recorded before the VoIP engine starts
        // with the peer's bitrate, aspect and SDPs, and the "live_connected" broadcast goes out
        // last.
        eventSender.sendLivingStartEvent();
        callService.setOtherSizeNetwork(netType);
        callService.setState(callService.getLivingState());
        voipAndroidManager.startCall(false, true, bitRate, aspect, audioSdp, voipSdp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live_connected"));
    }

    @Override
    public void hangup(int seq, String mediaServerAddr) {
        Utils.debug("CallService huangup " + this);
        callService.setState(callService.getIdleStateHandler());
        exitCall();
    }

    private void exitCall() {
        eventSender.sendCloseLiveEvent();
        // Records a call with zero talk length, empty network fields, not missed, no unread
        // increment and zero cost; isRequest is taken from the service's incoming flag.
        addCallMessage(0, "", "", false, callService.isIncoming(), false, 0);
    }

    @Override
    public void onUserReject() {
        Utils.debug("CallService onUserReject " + this);
        // Unlike the remote hangup and reject paths, the local user paths also cancel the call on
        // the service before going idle.
        callService.cancelCall();
        callService.setState(callService.getIdleStateHandler());
        exitCall();
    }

    @Override
    public void reject(int seq, String mediaServerAddr) {
        Utils.debug("CallService reject " + this);
        callService.setState(callService.getIdleStateHandler());
        exitCall();
    }

    @Override
    public void userHangup() {
        Utils.debug("CallService userHuangup " + this);
        callService.cancelCall();
        callService.setState(callService.getIdleStateHandler());
        exitCall();
    }


    @Override
    public void onEnter(AbstractStateHandler prevState) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live.begin.connecte"));
    }

    @Override
    public void onLiveReady() {
        // onEnter already sends this broadcast; for an incoming call it is sent again once the
        // live side reports ready.
        if (callService.isIncoming()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live.begin.connecte"));
        }
    }

    @Override
    public void onLeave(AbstractStateHandler nextState) {
        // Only outgoing calls stop the playing mp3 files here, and any Throwable from that call is
        // swallowed, so leaving the state does not fail on it.
        if (!callService.isIncoming()) {
            try {
                voipAndroidManager.stopAllMp3Files();
            } catch (Throwable throwable) {
                // stopping the ring tones is best effort
            }
        }
    }

    @Override
    public String toString() {
        return " StateWaitingConnectHandler";
    }
}
