/*
 * Holds the shared state of the current call: its Status, the peer, room and scene ids, one set of
 * flags for this device and one for the peer, and the peer's contact and call info. Setters that
 * change what is shown set drawChange to true, and drawChanged() clears it, so a renderer can poll
 * isDrawChange() and redraw only after a change. Only the status accessors and the two static
 * factories are synchronized; every other field is read and written without locking.
 */
package me.torrenor.mobileedu.call;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.model.CallInfo;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.util.Utils;

public class CallState {

    /**
     * isIdle treats Idle and WaitingClose as idle; isNotIdle treats every other value as an active
     * call.
     */
    public static enum Status {
        PreviewCalling,
        Calling,
        Living,
        Incoming,
        Idle,
        Finishing,
        ChatLiving, //聊天的时候收到视频
        WaitingClose,

        GroupCalling,   //小组视频通话中
        GroupLiving   //小组视频已接通
    }

    /**
     * Private, so instances come only from newInstance or getInstance.
     */
    private CallState() {
    }

    private static CallState instance;

    private boolean showMeInBig = true;
    private boolean videoCall = true;
    private Status status = Status.Idle;

    private String peerId;
    private String sceneId;

    private boolean firstVideoReceived = false;

    /**
     * Starts true, so the first poll after creation triggers one draw.
     */
    private boolean drawChange = true;

    /**
     * Clears the pending-redraw flag; the next setter that changes visible state sets it again.
     */
    public void drawChanged() {
        drawChange = false;
    }

    public boolean isDrawChange() {
        return drawChange;
    }

    public boolean isFirstVideoReceived() {
        return firstVideoReceived;
    }

    /**
     * Also flags a redraw, because isPeerShowVideo depends on this value.
     */
    public void setFirstVideoReceived(boolean firstVideoReceived) {
        this.firstVideoReceived = firstVideoReceived;
        drawChange = true;
    }

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized boolean isStatus(Status s) {
        return this.status == s;
    }

    /**
     * Flags a redraw along with the change. It shares the instance lock with the other status
     * methods, so readers do not race with a writer.
     */
    public synchronized void setStatus(Status status) {
        Utils.debug("CallService setStatus " + status);
        drawChange = true;
        this.status = status;
    }

    /**
     * Replaces the shared instance with a new one in the given status, dropping all earlier flags,
     * ids and contact data. Callers still holding the old object keep using it, but it no longer
     * matches getInstance().
     */
    public static synchronized CallState newInstance(Status status) {
        CallState instance = new CallState();
        instance.status = status;
        CallState.instance = instance;
        return instance;
    }

    /**
     * Creates an Idle instance on first use; because the method locks on the class, two racing
     * first calls still produce only one instance.
     */
    public static synchronized CallState getInstance() {
        if (instance == null) {
            newInstance(Status.Idle);
        }
        return instance;
    }

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Flag set used twice, as myState and as peerState. Camera open and activity active start
     * true; every other flag starts false.
     */
    public class UserState {
        private boolean pickup = false;
        private boolean systemCall = false;
        private boolean videoChat = false;
        private boolean cameraOpen = true;
        private boolean manualCloseCamera = false;
        private boolean activityAcive = true;
        private boolean earphone = false;
    }

    private UserState myState = new UserState();
    private UserState peerState = new UserState();

    /**
     * Unlike setPeerPickup, this does not flag a redraw; the same holds for setMySystemCall,
     * setMyVideoChat and setMyEarphone.
     */
    public void setMyPickup(boolean pickup) {
        myState.pickup = pickup;
    }

    public boolean isMyPickup() {
        return myState.pickup;
    }

    public void setPeerPickup(boolean pickup) {
        drawChange = true;
        peerState.pickup = pickup;
    }

    public boolean isPeerPickup() {
        return peerState.pickup;
    }


    public boolean isShowMeInBig() {
        return showMeInBig;
    }

    public void setShowMeInBig(boolean myBig) {
        Utils.debug("CallService setShowMeInBig " + myBig);
        this.showMeInBig = myBig;
        drawChange = true;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    /**
     * Turning video off also marks the camera closed and manually closed on both sides. Turning it
     * back on restores neither, so the camera setters must be called separately.
     */
    public void setVideoCall(boolean videoCall) {
        Utils.debug("CallService videoCall " + videoCall);
        this.videoCall = videoCall;
        if (!videoCall) {
            myState.cameraOpen = false;
            myState.manualCloseCamera = true;
            peerState.cameraOpen = false;
            peerState.manualCloseCamera = true;
        }
        drawChange = true;
    }


    public void setMySystemCall(boolean isSystem) {
        myState.systemCall = isSystem;
    }

    public void setPeerStateCall(boolean isSystem) {
        peerState.systemCall = isSystem;
        drawChange = true;
    }

    public boolean isMySystemCall() {
        return myState.systemCall;
    }

    public boolean isPeerSystemCall() {
        return peerState.systemCall;
    }


    public void setMyCameraOpen(boolean open) {
        myState.cameraOpen = open;
        drawChange = true;
    }

    public void setPeerCameraOpen(boolean open) {
        peerState.cameraOpen = open;
        drawChange = true;
    }

    public boolean isMyCameraOpen() {
        return myState.cameraOpen;
    }

    public boolean isPeerCameraOpen() {
        return peerState.cameraOpen;
    }

    public boolean isMyVideoChat() {
        return myState.videoChat;
    }

    public boolean isPeerVideoChat() {
        return peerState.videoChat;
    }

    public void setMyVideoChat(boolean isVideoChat) {
        myState.videoChat = isVideoChat;
    }

    public void setPeerVideoChat(boolean isVideoChat) {
        peerState.videoChat = isVideoChat;
    }

    /**
     * True when the peer side is in video chat, or when isMyCostumeEnable() reports true.
     */
    public boolean needSendLowQualityVideo() {

        if (peerState.videoChat) {
            return true;
        }

        if (isMyCostumeEnable()) {
            return true;
        }

        return false;
    }

    public void setMyCostumeEnable(boolean enable) {
        drawChange = true;
    }

    public void setPeerCostumeEnable(boolean enable) {
        drawChange = true;
    }


    public boolean isMyCostumeEnable() {
        return false;
    }

    public boolean isPeerCostumeEnable() {
        return false;
    }

    public void setMyCostume(String costume) {
        drawChange = true;
    }

    public void setPeerCostume(String costume) {
        drawChange = true;
    }

    public String getMyCostume() {
        return null;
    }

    public String getPeerCostume() {
        return null;
    }

    public void setMyManualCloseCamera(boolean manual) {
        myState.manualCloseCamera = manual;
        drawChange = true;
    }

    public void setPeerManualCloseCamera(boolean manual) {
        peerState.manualCloseCamera = manual;
        drawChange = true;
    }

    public boolean isMyManualCloseCamera() {
        return myState.manualCloseCamera;
    }

    public boolean isPeerManualCloseCamera() {
        return peerState.manualCloseCamera;
    }

    public void setMyActivityActive(boolean active) {
        myState.activityAcive = active;
        drawChange = true;
    }

    public void setPeerActivityActive(boolean active) {
        peerState.activityAcive = active;
        drawChange = true;
    }

    public boolean isMyActivityActive() {
        return myState.activityAcive;
    }

    public boolean isPeerActivityActive() {
        return peerState.activityAcive;
    }

    public void setMyEarphone(boolean earphone) {
        myState.earphone = earphone;
    }

    public void setPeerEarphone(boolean earphone) {
        peerState.earphone = earphone;
        drawChange = true;
    }

    private CallInfo peerCallInfo;

    public CallInfo getPeerCallInfo() {
        return peerCallInfo;
    }

    /**
     * Delegates the comparison to the peer CallInfo; until setPeerCallInfo supplies one, it
     * returns defaultValue unchanged.
     */
    public boolean isVersionBigger(String version, boolean defaultValue) {
        if (getPeerCallInfo() != null) {
            return getPeerCallInfo().versionIsBigger(version);
        } else {
            return defaultValue;
        }
    }

    public void setPeerCallInfo(CallInfo peerCallInfo) {
        this.peerCallInfo = peerCallInfo;
    }

    public boolean isMyEarphone() {
        return myState.earphone;
    }

    public boolean isPeerEarphone() {
        return peerState.earphone;
    }

    /**
     * Requires both conditions: for example, peer camera open but no first frame yet gives false.
     */
    public boolean isPeerShowVideo() {
        return isPeerCameraOpen() && isFirstVideoReceived();
    }

    public synchronized boolean isNotStatus(Status s) {
        return this.status != s;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    private DuduContact contactInfo;

    public void setContactInfo(DuduContact contactInfo) {
        this.contactInfo = contactInfo;
    }

    public DuduContact getContactInfo() {
        return contactInfo;
    }

    /**
     * Prefers the saved contact's display name, then the nickname from the peer CallInfo, and
     * returns "" when neither object is set.
     */
    public String getNickName() {
        if (contactInfo != null) {
            return contactInfo.getShowName();
        } else {
            return getPeerCallInfo() != null ? getPeerCallInfo().getNickname() : "";
        }

    }

    /**
     * Returns null without a contact, whereas getMobile and getCountryCode return "" in that case.
     */
    public String getPeerAvatar() {
        if (contactInfo == null) {
            return null;
        }

        return contactInfo.getAvatarUrl();
    }

    public String getMobile() {
        if (contactInfo == null) {
            return "";
        }
        return contactInfo.getMobile();
    }

    public String getCountryCode() {
        if (contactInfo == null) {
            return "";
        }
        return contactInfo.getCountryCode();
    }

    private boolean mute = false;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute1) {
        mute = mute1;
    }

    private boolean connBad = false;

    public boolean isConnBad() {
        return connBad;
    }

    public void setConnBad(boolean connBad) {
        this.connBad = connBad;
    }

    /**
     * Exact complement of isIdle, so WaitingClose counts as not active here.
     */
    public synchronized boolean isNotIdle() {
        return status != Status.Idle && status != Status.WaitingClose;
    }

    public synchronized boolean isIdle() {
        return status == Status.Idle || status == Status.WaitingClose;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    private VideoSceneInfo videoSceneInfo;

    public VideoSceneInfo getVideoSceneInfo() {
        return videoSceneInfo;
    }

    public void setVideoSceneInfo(VideoSceneInfo videoSceneInfo) {
        this.videoSceneInfo = videoSceneInfo;
    }
}
