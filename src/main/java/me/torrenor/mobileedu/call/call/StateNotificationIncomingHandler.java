/*
 * State handler for an incoming call shown as an interactive notification rather than full screen.
 * Entering posts the notification. From there, a user accept or reject, a peer hangup, the end of
 * a system phone call or live readiness moves the call to idle or to the incoming wait-connect
 * state. Three flags record a deferred accept, a peer hangup and a real accept.
 */
package me.torrenor.mobileedu.call.call;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

@EBean
public class StateNotificationIncomingHandler extends AbstractStateHandler {

    /**
     * Set when the user accepted during a system call; onSystemCallEnd then replays the accept.
     */
    private boolean isUserClickedAccept = false;
    private boolean isPeerHangup = false;
    private boolean isAccepted = false;

    public void onEnter(AbstractStateHandler prev) {
        super.onEnter(prev);
        isAccepted = false;
        sendInteractiveNotification();
    }

    @Override
    public void videoIncoming(int callType, String peerId, byte[] extras) {
        super.videoIncoming(callType, peerId, extras);

        callService.busyCall();
    }

    public void onLeave(AbstractStateHandler next) {
        super.onLeave(next);

        notifyUtils.cancelNotification(10117);
    }

    public void hangup(int type, String peerId) {
        super.hangup(type, peerId);

        isPeerHangup = true;

        // If the user clicked accept during a system call (isUserClickedAccept true, isAccepted
        // false), neither branch runs and the state stays. Later, onSystemCallEnd sees
        // isPeerHangup and goes idle.
        if (!isUserClickedAccept && !isAccepted) {
            //用户未点接听，对方已挂断，直接进idle
            addCallMessage(0, "", "", true, callService.isIncoming(), true, 0);
            notifyUtils.sendMissedCallNotification(app.getApplicationContext(), callService.getPeerId());
            callService.setState(callService.getIdleStateHandler());
        } else if (isAccepted) {
            // Accepted but not yet connected: the call ends as answered, not missed.
            callService.setState(callService.getIdleStateHandler());
            eventSender.sendCloseLiveEvent();
            // Unlike the missed branch, isMissed and unReadPlusOne are false; the subclass queues
            // the record in the background, so it lands after the state change and close event.
            addCallMessage(0, "", "", false, callService.isIncoming(), false, 0);
        }
    }

    public void onUserReject() {
        super.onUserReject();

        // Same notification id that onLeave cancels.
        notifyUtils.cancelNotification(10117);
        callService.setState(callService.getIdleStateHandler());
        addCallMessage(0, "", "", false, callService.isIncoming(), false, 0);
        playBeep(R.raw.sound_reject);
    }

    public void onUserAccept() {
        super.onUserAccept();

        if (callService.isSystemCall()) { //正在语音通话中
            String tips = context.getResources().getString(R.string.traditional_call_on);
            app.toast(tips);
            // The accept is only remembered; nothing starts until onSystemCallEnd.
            isUserClickedAccept = true;
        } else {
            isUserClickedAccept = false;
            isAccepted = true;
            acceptCall();
        }
    }

    public void onSystemCallEnd() {
        super.onSystemCallEnd();

        // Does nothing unless the user tried to accept during the system call.
        if (isUserClickedAccept) {
            if (!isPeerHangup) {
                acceptCall();
            } else {
                //用户点击接受的时候，对方挂断了。
                callService.setState(callService.getIdleStateHandler());
                openChat(callService.getPeerId());
            }
        }
    }

    public void onLiveReady() {
        super.onLiveReady();

        callService.setState(callService.getIncomingWaitConnectHandler());
        eventSender.sendLivingStartEvent();

        // The local broadcast carries only the action string, with no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live_notification_accpet"));
    }

    private void sendInteractiveNotification() {
        String text = context.getResources().getString(R.string.response_calling);
        notifyUtils.sendInteractiveCallingNotification(app.getBaseContext(), callService.getPeerId(), callService.getNickName(), text);
    }

    private void acceptCall() {
        Utils.debug("CallService userAccept " + this);

        // The camera starts first, then MainActivity is brought to the front; NEW_TASK lets the
        // start work from a non-activity context.
        callService.startCamera(getParamsMap());
        MainActivity_.intent(context).
                flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).
                start();
    }

    /**
     * Opens MainActivity with the peer id under the extra "from"; synchronized on this handler.
     */
    synchronized void openChat(String peerId) {
        Intent it = new Intent(app, MainActivity_.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("from", peerId);
        app.startActivity(it);
    }

    public String toString() {
        return "-StateNotificationIncomingHandler";
    }
}
