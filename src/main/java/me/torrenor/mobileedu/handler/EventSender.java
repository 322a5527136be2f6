/*
 * Funnels app-wide notifications through the default greenrobot EventBus. Every send method except
 * sendSpeaker wraps its arguments in an event object, or passes one through, and posts it at once
 * on the caller's thread. Speaker commands take a different path: sendSpeaker appends them to an
 * unbounded queue, and a loop started after injection drains that queue on one background thread,
 * posting them in arrival order. register and unregister wrap EventBus subscription with
 * membership checks. The class is built as one shared instance, and its drain loop must be started
 * exactly once.
 */
package me.torrenor.mobileedu.handler;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.command.SpeakerCommand;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.BeautyThinChangeEvent;
import me.torrenor.mobileedu.events.CallClickEvent;
import me.torrenor.mobileedu.events.CallCloseEvent;
import me.torrenor.mobileedu.events.CallEndEvent;
import me.torrenor.mobileedu.events.CallPreviewViewCloseEvent;
import me.torrenor.mobileedu.events.CallSceneInfo;
import me.torrenor.mobileedu.events.CallTimeoutHangupEvent;
import me.torrenor.mobileedu.events.CameraCostumePreviewCloseEvent;
import me.torrenor.mobileedu.events.CameraCostumePreviewOpenEvent;
import me.torrenor.mobileedu.events.CameraStatusEvent;
import me.torrenor.mobileedu.events.CameraTakePictureEvent;
import me.torrenor.mobileedu.events.CloseLiveViewEvent;
import me.torrenor.mobileedu.events.ConnectionEvent;
import me.torrenor.mobileedu.events.ConversationUpdateEvent;
import me.torrenor.mobileedu.events.CostumeOnOffEvent;
import me.torrenor.mobileedu.events.DeleteChatMsgEvent;
import me.torrenor.mobileedu.events.EnterSingleChatPresentationEvent;
import me.torrenor.mobileedu.events.ExitSingleChatPresentationEvent;
import me.torrenor.mobileedu.events.FaceInfoEvent;
import me.torrenor.mobileedu.events.FacebookRequestCodeEvent;
import me.torrenor.mobileedu.events.FinishPPtSendMsgPageEvent;
import me.torrenor.mobileedu.events.GifEmojiPlayEvent;
import me.torrenor.mobileedu.events.GroupCallCommand;
import me.torrenor.mobileedu.events.GroupDismissEvent;
import me.torrenor.mobileedu.events.GroupVideoEvent;
import me.torrenor.mobileedu.events.GroupVideoResultEvent;
import me.torrenor.mobileedu.events.HeartBeatStartEvent;
import me.torrenor.mobileedu.events.LiveCallBusyEvent;
import me.torrenor.mobileedu.events.LiveCostumeAnimatorEvent;
import me.torrenor.mobileedu.events.LiveDurationTimeEvent;
import me.torrenor.mobileedu.events.LiveFirstVideoFrameEvent;
import me.torrenor.mobileedu.events.LiveMyCameraChangeEvent;
import me.torrenor.mobileedu.events.LivePeerCameraChangeEvent;
import me.torrenor.mobileedu.events.LivePeerCostumeChangeEvent;
import me.torrenor.mobileedu.events.LivePeerProximityChangeEvent;
import me.torrenor.mobileedu.events.LivePeerSwitch2VoiceEvent;
import me.torrenor.mobileedu.events.LiveStateChangeEvent;
import me.torrenor.mobileedu.events.LivingStartEvent;
import me.torrenor.mobileedu.events.LoadingStatusEvent;
import me.torrenor.mobileedu.events.MessageUpdateEvent;
import me.torrenor.mobileedu.events.MsgStatusChangeEvent;
import me.torrenor.mobileedu.events.NewMessageEvent;
import me.torrenor.mobileedu.events.NicknameModifyEvent;
import me.torrenor.mobileedu.events.OnCreateGroupVideoResult;
import me.torrenor.mobileedu.events.OpenCostumeWhenCameraCloseEvent;
import me.torrenor.mobileedu.events.PPTDanmakuMsgEvent;
import me.torrenor.mobileedu.events.PPTDanmakuMsgSendPageCloseEvent;
import me.torrenor.mobileedu.events.PPTMsgSendPageKeyboardHideEvent;
import me.torrenor.mobileedu.events.PPTMsgSendPageKeyboardShowEvent;
import me.torrenor.mobileedu.events.PaintEvent;
import me.torrenor.mobileedu.events.ShowMyCostumeViewAnimatorEvent;
import me.torrenor.mobileedu.events.ShowUnsentMsgEvent;
import me.torrenor.mobileedu.events.SlideResourceUploadEvent;
import me.torrenor.mobileedu.events.SlideSceneInfo;
import me.torrenor.mobileedu.events.Switch2VoiceEvent;
import me.torrenor.mobileedu.events.UpdateLivingViewUnreadEvent;
import me.torrenor.mobileedu.events.UserHangupEvent;
import me.torrenor.mobileedu.events.WeChatAuthRespEvent;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.EventBus;

/**
 * Singleton scope: one shared instance is created through the generated subclass, so the process
 * has one queue and one drain thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class EventSender implements IEventSender {
    /**
     * Unbounded FIFO of events waiting for the drain thread. add never blocks or fails for lack of
     * capacity, and events leave in the order sendSpeaker put them in.
     */
    private BlockingQueue<Object> eventQueue = new LinkedBlockingQueue<>();
    /**
     * One worker thread. Once started, the drain loop occupies it permanently, so any further task
     * given to this executor would wait forever behind it.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Held as a field so that startToRunEventQueue hands the executor a runnable that enters the
     * drain loop.
     */
    private Runnable queueRunnable = () -> runEventQueue();

    /**
     * Runs after injection; the generated subclass calls it from its init. This is what starts the
     * drain thread. Without it, speaker commands would pile up in the queue and never be posted.
     */
    @AfterInject
    void afterInject() {
        startToRunEventQueue();
    }

    /**
     * The isRegistered check turns repeat registration into a no-op, because EventBus rejects
     * registering the same subscriber twice. Anything register throws is printed and swallowed,
     * which leaves obj unregistered while the caller carries on.
     */
    @Override
    public void register(Object obj) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            try {
                EventBus.getDefault().register(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters only subscribers that EventBus currently knows, so a second call, or a call for
     * an object never registered, does nothing. Unlike register, this method does not catch
     * exceptions.
     */
    @Override
    public void unregister(Object obj) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj);
        }
    }

    /**
     * Hands the event to the drain thread. The caller returns straight away and does not wait for
     * subscribers to run.
     */
    private void addEventToQueue(Object event) {
        eventQueue.add(event);
    }

    /**
     * Endless drain loop. take blocks until an event arrives, and the event is then posted from
     * this worker thread, so subscribers in posting thread mode run here rather than on the
     * sender's thread. Any exception or interrupt that reaches the catch is printed and the loop
     * continues, so one bad event does not stop later ones. The method never returns.
     */
    final void runEventQueue() {
        Utils.debug("[EventBus] run event queue");
        while (true) {
            try {
                Object event = eventQueue.take();
                EventBus.getDefault().post(event);
                Utils.debugFormat("[EventBus] queue send event: %s", event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run only once. A second call would queue another loop behind the first on the single
     * thread, where it would never start.
     */
    private void startToRunEventQueue() {
        executor.execute(queueRunnable);
    }

    /**
     * This method and the other direct send methods post synchronously on the calling thread.
     * Subscribers in posting mode have therefore finished by the time the call returns.
     */
    @Override
    public void updateLivingUnRead() {
        EventBus.getDefault().post(UpdateLivingViewUnreadEvent.newInstance());
    }

    @Override
    public void messageUpdate() {
        EventBus.getDefault().post(MessageUpdateEvent.newInstance());
    }

    @Override
    public void conversationUpdate() {
        EventBus.getDefault().post(ConversationUpdateEvent.getInstance());
    }

    /**
     * Wraps the protocol result in a GroupVideoEvent through its setter before posting.
     * Subscribers are matched on GroupVideoEvent, not on CreateGroupVideoResult.
     */
    @Override
    public void createGroupVideoResult(CreateGroupVideoResult result) {
        GroupVideoEvent event = new GroupVideoEvent();
        event.setData(result);
        EventBus.getDefault().post(event);
    }

    /**
     * Bundles the string id, the numeric id and the message into one MsgStatusChangeEvent. No
     * argument is checked here, so nulls reach subscribers as given.
     */
    @Override
    public void sendMsgStatusChangeEvent(String msgUUid, long uuid, DuduMessage message) {
        MsgStatusChangeEvent event = new MsgStatusChangeEvent(msgUUid, uuid, message);
        EventBus.getDefault().post(event);
    }

    /**
     * The array and the flag go unchanged into one NewMessageEvent, so a whole batch of messages
     * produces a single post.
     */
    @Override
    public void newMessages(DuduMessage[] newMessageEvent, boolean needPlusOne) {
        EventBus.getDefault().post(new NewMessageEvent(newMessageEvent, needPlusOne));
    }

    @Override
    public void sendMsgDeleteEvent(String msgUUid) {
        EventBus.getDefault().post(new DeleteChatMsgEvent(msgUUid));
    }

    @Override
    public void sendCallSceneInfoStatus(int commandType, VideoSceneInfo videoSceneInfo) {
        EventBus.getDefault().post(new CallSceneInfo(commandType, videoSceneInfo));
    }

    /**
     * Posts the caller's own object rather than a wrapper, so subscribers receive that exact
     * instance, matched by its runtime class. sendPaintDrawingEvent, sendGroupCallCommand and
     * sendGroupDismissEvent do the same.
     */
    @Override
    public void sendSlideSceneInfo(SlideSceneInfo slideSceneInfo) {
        EventBus.getDefault().post(slideSceneInfo);
    }

    @Override
    public void sendPaintDrawingEvent(PaintEvent paintEvent) {
        EventBus.getDefault().post(paintEvent);
    }

    @Override
    public void sendLoadingStatus(boolean isLoading) {
        EventBus.getDefault().post(LoadingStatusEvent.getInstance(isLoading));
    }

    @Override
    public void sendCloseLiveEvent() {
        EventBus.getDefault().post(new CloseLiveViewEvent());
    }

    @Override
    public void sendCameraCostumePreviewOpenEvent() {
        EventBus.getDefault().post(CameraCostumePreviewOpenEvent.getInstance());
    }

    @Override
    public void sendCameraCostumePreviewCloseEvent() {
        EventBus.getDefault().post(CameraCostumePreviewCloseEvent.getInstance());
    }

    /**
     * Each call sets the thin level on a fresh event through setData, so no event object is reused
     * across calls here.
     */
    @Override
    public void sendBeautyThinChangeEvent(int thin) {
        BeautyThinChangeEvent event = new BeautyThinChangeEvent();
        event.setData(thin);
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendCameraTakePictureEvent() {
        EventBus.getDefault().post(CameraTakePictureEvent.getInstance());
    }

    @Override
    public void sendCameraStatusEvent(boolean active) {
        EventBus.getDefault().post(new CameraStatusEvent(active));
    }

    @Override
    public void sendOpenCostumeWhenCameraCloseEvent() {
        EventBus.getDefault().post(OpenCostumeWhenCameraCloseEvent.getInstance());
    }

    @Override
    public void sendCostumeOnOffEvent() {
        EventBus.getDefault().post(CostumeOnOffEvent.getInstance());
    }

    @Override
    public void sendLivePeerSwitch2VoiceEvent() {
        EventBus.getDefault().post(LivePeerSwitch2VoiceEvent.getInstance());
    }

    @Override
    public void sendSwitch2VoiceEvent() {
        EventBus.getDefault().post(Switch2VoiceEvent.getInstance());
    }

    @Override
    public void sendLiveCostumeAnimatorEvent(int value) {
        EventBus.getDefault().post(new LiveCostumeAnimatorEvent(value));
    }

    @Override
    public void sendConnectionEvent(boolean bad) {
        EventBus.getDefault().post(new ConnectionEvent(bad));
    }

    @Override
    public void sendFaceInfoEvent(int position) {
        EventBus.getDefault().post(new FaceInfoEvent(position));
    }

    @Override
    public void sendShowMyCostumeViewAnimatorEvent() {
        EventBus.getDefault().post(ShowMyCostumeViewAnimatorEvent.getInstance());
    }

    @Override
    public void sendUserHangupEvent() {
        EventBus.getDefault().post(UserHangupEvent.getInstance());
    }

    @Override
    public void sendLiveFirstVideoFrameEvent() {
        EventBus.getDefault().post(LiveFirstVideoFrameEvent.getInstance());
    }

    @Override
    public void sendLivePeerProximityChangeEvent() {
        EventBus.getDefault().post(LivePeerProximityChangeEvent.getInstance());
    }

    @Override
    public void sendLivePeerCameraOpenCloseChangeEvent() {
        EventBus.getDefault().post(LivePeerCameraChangeEvent.getInstance());
    }

    @Override
    public void sendLiveMyCameraChangeEvent() {
        EventBus.getDefault().post(LiveMyCameraChangeEvent.getInstance());
    }

    @Override
    public void sendLiveDurationTimeEvent(long duration, int volume, boolean mine) {
        EventBus.getDefault().post(new LiveDurationTimeEvent(duration, volume, mine));
    }

    @Override
    public void sendLivePeerCostumeChangeEvent() {
        EventBus.getDefault().post(LivePeerCostumeChangeEvent.getInstance());
    }

    @Override
    public void sendLiveStateChangeEvent() {
        EventBus.getDefault().post(new LiveStateChangeEvent());
    }

    @Override
    public void sendHeartBeatStart() {
        EventBus.getDefault().post(new HeartBeatStartEvent());
    }

    @Override
    public void sendLivingStartEvent() {
        EventBus.getDefault().post(new LivingStartEvent());
    }

    @Override
    public void sendCallTimeoutHangupEvent(int status) {
        EventBus.getDefault().post(new CallTimeoutHangupEvent(status));
    }

    @Override
    public void sendLiveCallBusyEvent() {
        EventBus.getDefault().post(new LiveCallBusyEvent());
    }

    @Override
    public void sendExitSingleChatPresentationEvent() {
        EventBus.getDefault().post(new ExitSingleChatPresentationEvent());
    }

    @Override
    public void sendEnterSingleChatPresentationEvent() {
        EventBus.getDefault().post(new EnterSingleChatPresentationEvent());
    }

    @Override
    public void sendNicknameModifyEvent() {
        EventBus.getDefault().post(new NicknameModifyEvent());
    }

    @Override
    public void sendGroupCallCommand(GroupCallCommand groupCallCommand) {
        EventBus.getDefault().post(groupCallCommand);
    }

    @Override
    public void sendGroupDismissEvent(GroupDismissEvent groupDismissEvent) {
        EventBus.getDefault().post(groupDismissEvent);
    }

    /**
     * needRelock is forwarded untouched; this class makes no decision about relocking.
     */
    @Override
    public void sendCallEnd(boolean needRelock) {
        EventBus.getDefault().post(new CallEndEvent(needRelock));
    }

    /**
     * Same setter pattern as sendBeautyThinChangeEvent: each call creates a new PPTDanmakuMsgEvent
     * that holds the message.
     */
    @Override
    public void sendPPTDanmakumsgEvent(DuduMessage msg) {
        PPTDanmakuMsgEvent event = new PPTDanmakuMsgEvent();
        event.setData(msg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendOnPPTDanmakuMsgSendPageCloseEvent() {
        EventBus.getDefault().post(new PPTDanmakuMsgSendPageCloseEvent());
    }

    @Override
    public void sendFinishPPTMsgSendPageEvent() {
        EventBus.getDefault().post(new FinishPPtSendMsgPageEvent());
    }

    @Override
    public void sendPPTMsgSendPageKeyboardShowEvent(int leftHeight) {
        EventBus.getDefault().post(new PPTMsgSendPageKeyboardShowEvent(leftHeight));
    }

    @Override
    public void sendPPTMsgSendPageKeyboardHideEvent() {
        EventBus.getDefault().post(new PPTMsgSendPageKeyboardHideEvent());
    }

    @Override
    public void sendImageShareUploadResult(SlideSceneResource slideSceneResource) {
        EventBus.getDefault().post(new SlideResourceUploadEvent(slideSceneResource));
    }

    @Override
    public void sendShowUnsentMsgEvent() {
        EventBus.getDefault().post(new ShowUnsentMsgEvent());
    }

    /**
     * The only method that uses the queue. The command object itself is enqueued and later posted
     * from the drain thread. Speaker commands therefore keep their order among themselves, but
     * they arrive asynchronously. A command sent before a direct event may reach subscribers after
     * that event.
     */
    @Override
    public void sendSpeaker(SpeakerCommand speakerCommand) {
        addEventToQueue(speakerCommand);
    }

    @Override
    public void sendCallCloseEvent(boolean isGroupCall, String roomId) {
        EventBus.getDefault().post(new CallCloseEvent(isGroupCall, roomId));
    }

    @Override
    public void sendGifEmojiPlayEvent(boolean play) {
        EventBus.getDefault().post(new GifEmojiPlayEvent(play));
    }

    @Override
    public void sendCallPreviewViewClose() {
        EventBus.getDefault().post(new CallPreviewViewCloseEvent());
    }

    /**
     * The auth response is forwarded unchanged inside a WeChatAuthRespEvent.
     */
    @Override
    public void sendWeChatAuthRespEvent(SendAuth.Resp resp) {
        EventBus.getDefault().post(new WeChatAuthRespEvent(resp));
    }

    @Override
    public void sendFacebookCodeEvent(int resultCode, String code) {
        EventBus.getDefault().post(new FacebookRequestCodeEvent(resultCode, code));
    }

    /**
     * The member list is wrapped in an OnCreateGroupVideoResult, so it goes to subscribers of that
     * event type.
     */
    @Override
    public void sendOnReadGroupVideoResult(List<MemberInfo> members) {
        EventBus.getDefault().post(new OnCreateGroupVideoResult(members));
    }

    /**
     * Wraps the result in a GroupVideoResultEvent; subscribers listen for that event type, not for
     * GroupVideoResult itself.
     */
    @Override
    public void sendOnGroupVideoResult(GroupVideoResult groupVideoResult) {
        EventBus.getDefault().post(new GroupVideoResultEvent(groupVideoResult));
    }

    @Override
    public void sendCallClickEvent() {
        EventBus.getDefault().post(new CallClickEvent());
    }

}
