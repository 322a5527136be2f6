/*
 * Drives a group video call once the room is known. Entering the state places the group call. The
 * state moves to group living when media starts, and runs failure handling on hangup, reject, busy
 * or a failed call request. Incoming one-to-one calls are answered busy while this state is
 * active.
 */
package me.torrenor.mobileedu.call.group;

import com.handwin.im.CallType;
import com.handwin.im.NetworkType;

import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;

/**
 * @see AbstractStateHandler
 * <p/>                                    +-> connect start trigger call to lively.
 * <p/>                                    |
 * <p/>          +--------+           +----+-----+
 * <p/> idle +----> grouping +-----------> calling |
 * <p/>          +--------+           +----------+
 * <p/>                                     | finished/reject/fail
 * <p/>                                     |
 * <p/>                                    idle
 * <p/>    有些状态可能等不到其他状态，直接回到idle
 */
@EBean
public class StateGroupCallingHandler extends AbstractStateHandler {
    @Override
    public void onEnter(AbstractStateHandler prevState) {
        super.onEnter(prevState);
        triggerGroupCall();
    }

    @Override
    public void videoIncoming(int route, String talkerMd5Hash, byte[] serverAddr) {
        super.videoIncoming(route, talkerMd5Hash, serverAddr);
        // After the base handling, the incoming one-to-one call is refused as busy.
        callService.busyCall();
    }

    @Override
    public void groupHangup(int route, String duduGroupId, byte[] groupAddr) {
        super.groupHangup(route, duduGroupId, groupAddr);
        processGroupCallFail();
    }

    @Override
    public void groupReject(int route, String duduGroupId, byte[] groupAddr) {
        super.groupReject(route, duduGroupId, groupAddr);
        processGroupCallFail();
    }

    @Override
    public void onGroupVideoCallBusy() {
        super.onGroupVideoCallBusy();
        // The busy case also reports a start error through the call event before the shared
        // failure handling.
        callService.getCallEvent().startGroupVideoError();
        processGroupCallFail();
    }

    @Override
    public void sendMediaDataStart(int status, String peerName, CallType callType, NetworkType netType, int cpuLevel, int aspect, String peerSdp, String peerOS, String voipSdp, int bitRate) {
        Utils.debug("CallService sendMediaDataStart " + this);
        callService.setState(callService.getGroupLivingHandler());
        // isJoinGroupVideo feeds two separate flags, so both are true or both are false, together
        // with the group id and the peer's SDPs.
        voipAndroidManager.startGroupVideoCall(false, callService.isJoinGroupVideo(),
                callService.isJoinGroupVideo(), bitRate, aspect, callService.getCallingGroupId(),
                peerSdp, voipSdp);
    }

    @Override
    public void finishGroupCall() {
        Utils.debug("CallService finishGroupCall " + this);
        callService.setState(callService.getIdleStateHandler());
        // Here the state goes idle before the call is cancelled; triggerGroupCall's failure path
        // cancels first.
        callService.cancelCall();
    }

    void triggerGroupCall() {
        String mCallingGroupId = callService.getCallingGroupId();
        int mContactInnerId = callService.getContactInnerId();

        Utils.debugFormat("CallService onUserGroupCall to %s %s", mCallingGroupId, callService.getGroupVideoInfo().toString());
        // A fresh CallState with GroupCalling status replaces the previous one before the peer id
        // is set on it.
        CallState.newInstance(CallState.Status.GroupCalling);
        CallState.getInstance().setPeerId(mCallingGroupId);
        // The thin level from face beauty preferences, the outgoing flag and the front camera are
        // all set before groupCall is invoked.
        callService.setMyThinLevel(faceBeautySp.thinLevel().get());
        callService.setIncoming(false);
        callService.setFront(true);
        boolean isSuccess = callService.groupCall(mCallingGroupId, mContactInnerId, callService.getGroupVideoInfo());
        // When groupCall returns false, the service is cancelled, failure handling runs, and only
        // then does the state return to idle.
        if (!isSuccess) {
            callService.cancelCall();
            processGroupCallFail();
            callService.setState(callService.getIdleStateHandler());
        }
    }
}
