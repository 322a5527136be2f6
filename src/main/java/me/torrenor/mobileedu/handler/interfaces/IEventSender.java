/*
 * Declares the event bus contract for the app. A subscriber object is passed to register and later
 * to unregister. Each of the other methods takes the payload for one kind of notification, such as
 * messages, camera and call state, live video changes, slide and paint data, group video results
 * or a login response. The interface fixes only the signatures. Delivery order, threading and
 * whether dispatch is synchronous are left to the implementing class.
 */
package me.torrenor.mobileedu.handler.interfaces;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.List;

import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.command.SpeakerCommand;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.GroupCallCommand;
import me.torrenor.mobileedu.events.GroupDismissEvent;
import me.torrenor.mobileedu.events.PaintEvent;
import me.torrenor.mobileedu.events.SlideSceneInfo;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;

public interface IEventSender {

    /**
     * Takes a plain Object, so any class can subscribe; how it receives events is up to the
     * implementation.
     */
    void register(Object subscriber);

    /**
     * Counterpart of register for the same subscriber object.
     */
    void unregister(Object subscriber);

    /**
     * The showNotification flag applies to the whole array, so one call cannot mix notified and
     * silent messages.
     */
    void newMessages(DuduMessage[] messages, boolean showNotification);

    void messageUpdate();

    void conversationUpdate();

    void updateLivingUnRead();

    /**
     * Identifies the message by its String id and srcTime, and also passes the DuduMessage itself.
     */
    void sendMsgStatusChangeEvent(String id, long srcTime, DuduMessage message);

    void sendMsgDeleteEvent(String id);

    void sendLoadingStatus(boolean isLoading);

    void sendCameraTakePictureEvent();

    void sendShowUnsentMsgEvent();

    void sendCameraStatusEvent(boolean isFrontCamera);

    void sendCameraCostumePreviewOpenEvent();

    void sendCameraCostumePreviewCloseEvent();

    void sendSpeaker(SpeakerCommand speakerCommand);

    void sendGroupDismissEvent(GroupDismissEvent groupDismissEvent);

    /**
     * Pairs a missed-call flag with the session id of the call being closed.
     */
    void sendCallCloseEvent(boolean isMissCall, String callSessionId);

    void sendCallEnd(boolean needNotify);

    void sendUserHangupEvent();

    void sendSwitch2VoiceEvent();

    void sendHeartBeatStart();

    void sendLiveCallBusyEvent();

    void sendShowMyCostumeViewAnimatorEvent();

    void sendLiveCostumeAnimatorEvent(int animatorId);

    void sendLiveMyCameraChangeEvent();

    void sendLivePeerCameraOpenCloseChangeEvent();

    void sendLivePeerCostumeChangeEvent();

    void sendLivePeerSwitch2VoiceEvent();

    void sendLivePeerProximityChangeEvent();

    void sendCallTimeoutHangupEvent(int counter);

    void sendLiveStateChangeEvent();

    void sendLivingStartEvent();

    void sendCloseLiveEvent();

    void sendLiveFirstVideoFrameEvent();

    void sendNicknameModifyEvent();

    void sendConnectionEvent(boolean isNotify);

    void sendCallPreviewViewClose();

    void sendGifEmojiPlayEvent(boolean isStart);

    void sendEnterSingleChatPresentationEvent();

    void sendExitSingleChatPresentationEvent();

    void sendPPTDanmakumsgEvent(DuduMessage msg);

    void sendPPTMsgSendPageKeyboardShowEvent(int KeyboardHeight);

    void sendPPTMsgSendPageKeyboardHideEvent();

    void sendFinishPPTMsgSendPageEvent();

    void sendSlideSceneInfo(SlideSceneInfo slideSceneInfo);

    void sendImageShareUploadResult(SlideSceneResource slideSceneResource);

    /**
     * Bundles a long duration, an int day count and a recharging flag into one event.
     */
    void sendLiveDurationTimeEvent(long durationTime, int day, boolean isRecharging);

    /**
     * The int type travels with the VideoSceneInfo; this interface does not define its values.
     */
    void sendCallSceneInfoStatus(int type, VideoSceneInfo videoSceneInfo);

    void sendFacebookCodeEvent(int requestCode, String Json);

    void sendFaceInfoEvent(int faceCount);

    void sendOpenCostumeWhenCameraCloseEvent();

    void sendPaintDrawingEvent(PaintEvent mPaintEvent);

    /**
     * Passes the SDK's SendAuth.Resp object through unchanged, so subscribers depend on that SDK
     * type.
     */
    void sendWeChatAuthRespEvent(SendAuth.Resp resp);


    void sendOnPPTDanmakuMsgSendPageCloseEvent();

    void createGroupVideoResult(CreateGroupVideoResult createGroupVideoResult);

    void sendOnGroupVideoResult(GroupVideoResult groupVideoResult);

    /**
     * Carries a List of MemberInfo rather than a result object like the neighbouring group video
     * calls.
     */
    void sendOnReadGroupVideoResult(List<MemberInfo> infos);

    void sendCostumeOnOffEvent();

    void sendBeautyThinChangeEvent(int progress);

    void sendCallClickEvent();

    void sendGroupCallCommand(GroupCallCommand command);
}
