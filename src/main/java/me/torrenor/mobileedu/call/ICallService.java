/*
 * Contract of the service that runs one-to-one and group video calls. It takes incoming commands
 * as a numeric code with a JSON body or as raw bytes. It controls the camera, video renders and
 * network type, and places, accepts, rejects, cancels and ends calls. It also hands out
 * AbstractStateHandler objects, one per call phase, and setState installs a handler of that type.
 * CallEvent listeners added with registerCallEvent are the receivers of group-video results.
 */
package me.torrenor.mobileedu.call;

import com.handwin.im.NetworkType;

import java.util.Map;

import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.model.CallInfo;
import me.torrenor.mobileedu.model.GameInfo;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;

import org.json.JSONObject;

public interface ICallService {

    /**
     * Two entry points for incoming commands: this one takes a numeric code with a parsed JSON
     * body, and the next takes raw bytes.
     */
    void onReceiveCommand(int cmd, JSONObject jsonObject);

    void onReceiveCommandByteArray(byte[] data);

    void startLiveCall();

    void stopLivingCall();

    void startCamera(Map<String, String> attribute);

    void stopCamera(VoipComplete complete);

    void stopCamera();

    void openCamera();

    void closeCamera();

    void updateNetwork();

    /**
     * setOtherSizeNetwork and getOtherSizeNetwork form their own NetworkType pair, separate from
     * setPeerNetworkType and getPeerNetworkType further down.
     */
    void setOtherSizeNetwork(NetworkType network);

    NetworkType getOtherSizeNetwork();

    void resetRender();

    void cancelCall();

    void reset();

    void setPeerId(String peerId);

    String getPeerId();


    String getNickName();


    String getAvatarUrl();

    boolean isSystemCall();

    void call(String peerId);

    void rejectCall();

    void busyCall();

    void acceptCall();

    boolean isIdle();

    void onReceiveHungup();

    boolean isIncoming();

    void setIncoming(boolean incoming);

    int getContactSetting();

    int getContactInnerId();

    /**
     * This getter and those that follow each return an AbstractStateHandler, the same type that
     * setState takes.
     */
    AbstractStateHandler getCallWaitAcceptHandler();

    AbstractStateHandler getNotificationIncomingHandler();

    AbstractStateHandler getIncomingWaitConnectHandler();

    AbstractStateHandler getIncomingWaitHandler();

    AbstractStateHandler getIdleStateHandler();

    AbstractStateHandler getLivingState();

    AbstractStateHandler getWaitingCloseHandler();

    void voiceMessagePlayOver();

    void setStartFrom(String startFrom);

    String getStartCallFrom();

    boolean isFront();

    void setFront(boolean isFront);

    void onReceiveLiveReady();

    /**
     * One render for this device and one for the peer, each replaceable through its setter.
     */
    IVideoRender getMyRender();

    void setMyRender(IVideoRender render);

    IVideoRender getPeerRender();

    void setPeerRender(IVideoRender render);

    void setHasFirstFrame(boolean newHasFirstFrame);

    void playConnectedAnimation();

    boolean isGame();

    void setGame(boolean isShowGame);

    boolean isVoipConfigChanged();

    void setVoipConfigChanged(boolean isVoipConfigChanged);

    void setState(AbstractStateHandler stateHandler);

    void setContactInnerId(int to);

    void rotateCamera();

    void onLiveSwitch();

    void sendFacePosition(int location);

    GameInfo getGameInfo();

    void setGameInfo(GameInfo gameInfo);

    void clearMyBlur();

    void setLaunchFromBackground(boolean isLaunchFromBackground);

    boolean isLaunchFromBackground();

    String getCallingGroupId();

    String getCallGroupRegion();

    boolean isStartVideoGroup();

    void setIsStartVideoGroup(boolean b);

    boolean isJoinGroupVideo();

    void setIsJoinGroupVideo(boolean b);

    GroupVideoResult getGroupVideoInfo();

    void setGroupVideoInfo(GroupVideoResult groupVideoInfo);

    CallEvent getCallEvent();

    void registerCallEvent(CallEvent callEvent);

    void unregisterCallEvent(CallEvent callEvent);

    void setCallingGroupId(String groupId);

    void setCallingGroupRegion(String groupRegion);

    boolean groupCall(String groupId, int limit, GroupVideoResult result);

    void setPeerVideoPause(boolean isPause);

    void setIsSpeedLow(boolean boo);

    void finishGroupCall();

    void showLastVideo();

    boolean isAcceptTogether();

    void setAcceptTogether(boolean boo);

    boolean isActivityPause();

    void setMyThinLevel(int level);

    void setMute(boolean mute);

    /**
     * Group-call counterparts of the handler getters above, for create, calling, joining and
     * living.
     */
    AbstractStateHandler getGroupCreateHandler();

    AbstractStateHandler getGroupCallingHandler();

    AbstractStateHandler getGroupJoiningHandler();

    AbstractStateHandler getGroupLivingHandler();

    void resumePreview();

    void sendSystemMessage(int fromType, int toType, String toNumber, String groupRegion, int chatType, String countryCode, String toName, String body);

    void joinGroupVideo(String groupId, int reason);

    void watchGroupVideo(String groupId, int reason);

    void exitGroupVideo(String groupId);

    void startGroupVideo(String avatar, String dateStr, int duration);

    CallInfo getCallInfo();

    void setCallInfo(CallInfo callInfo);

    void startLiveActivity(CallInfo callInfo);

    NetworkType getPeerNetworkType();

    void setPeerNetworkType(NetworkType networkType);

    String getRoomId();

    String getSceneId();
}
