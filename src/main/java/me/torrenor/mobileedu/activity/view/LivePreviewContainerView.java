/*
 * Hosts one child view at a time for a call: an outgoing call preview, an incoming-call response
 * view, or the live chatting view. The hosting activity calls the public handle* methods, which
 * call begin() to register with the event bus and show the container. They then swap the child
 * through hideCurrentView() followed by build, add and show, and end() later unregisters and hides
 * the container. While registered, bus events about cameras, costumes, duration, connection and
 * hangups update the shared CallState singleton and refresh currentView through onStateChanged.
 * They also forward to the activity's current OpenGL view when it is an IAbstractLivePreview.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IAbstractLivePreview;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobileedu.activity.view.interfaces.IPreviewActivity;
import me.torrenor.mobileedu.activity.view.interfaces.IShowTime;
import me.torrenor.mobileedu.activity.view.interfaces.IView;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.events.CallTimeoutHangupEvent;
import me.torrenor.mobileedu.events.ConnectionEvent;
import me.torrenor.mobileedu.events.CostumeOnOffEvent;
import me.torrenor.mobileedu.events.EnterSingleChatPresentationEvent;
import me.torrenor.mobileedu.events.ExitSingleChatPresentationEvent;
import me.torrenor.mobileedu.events.FaceInfoEvent;
import me.torrenor.mobileedu.events.LiveCallBusyEvent;
import me.torrenor.mobileedu.events.LiveDurationTimeEvent;
import me.torrenor.mobileedu.events.LiveFirstVideoFrameEvent;
import me.torrenor.mobileedu.events.LiveMyCameraChangeEvent;
import me.torrenor.mobileedu.events.LivePeerCameraChangeEvent;
import me.torrenor.mobileedu.events.LivePeerCostumeChangeEvent;
import me.torrenor.mobileedu.events.LivePeerProximityChangeEvent;
import me.torrenor.mobileedu.events.LivePeerSwitch2VoiceEvent;
import me.torrenor.mobileedu.events.LiveStateChangeEvent;
import me.torrenor.mobileedu.events.LivingStartEvent;
import me.torrenor.mobileedu.events.OpenCostumeWhenCameraCloseEvent;
import me.torrenor.mobileedu.events.Switch2VoiceEvent;
import me.torrenor.mobileedu.events.UserHangupEvent;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.intent.CostumeStatus_;
import me.torrenor.mobileedu.util.AudioUtils;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EViewGroup(R.layout.layout_live_preview_container)
public class LivePreviewContainerView extends BaseRelativeLayout {

    /**
     * Cached from config in afterViews; screenWidth is what the chat and call preview views use to
     * size their video region.
     */
    private int screenWidth;
    private int screenHeight;

    @ViewById(R.id.live_surface_view_container)
    FrameLayout surfaceViewContainer;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(ConfigHandler.class)
    IConfig config;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @App
    MainApp app;

    @Bean
    AudioUtils audioUtils;

    /**
     * Both are resolved from the hosting context: liveActivity receives tips, closing and layout
     * offsets, and previewActivity supplies the current OpenGL view.
     */
    @ContextEvent
    ILiveActivity liveActivity;

    @ContextEvent
    IPreviewActivity previewActivity;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(ToastUtils.class)
    IToastUtils toastUtils;
    /**
     * isCalling is true from an incoming call until living starts; isChatLiving is mirrored into
     * systemStatus by setChatLiving.
     */
    private boolean isLiving = false;
    private boolean isChatLiving = false;
    private boolean isCalling = false;
    /**
     * Set by begin() and cleared by end(), so it reports whether the container is active.
     */
    private boolean inVideoChatting = false;
    /**
     * The single child currently shown, or null when none; every show path clears the previous one
     * through hideCurrentView first.
     */
    private IView currentView;

    public LivePreviewContainerView(Context context) {
        super(context);
    }

    public LivePreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePreviewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the layout is inflated and the beans are injected, so config can be read here.
     */
    @AfterViews
    void afterViews() {
        screenWidth = config.getScreenWidth();
        screenHeight = config.getScreenHeight();
    }

    /**
     * Called at the start of each handle* show method, before the child is built, so bus events
     * reach the new view.
     */
    public void begin() {
        eventSender.register(this);
        registerLifeCycle();
        setVisibility(VISIBLE);
        inVideoChatting = true;
    }

    /**
     * Undoes begin(); handleCloseLive and handleCloseCallPreview call it after the child has been
     * torn down.
     */
    public void end() {
        eventSender.unregister(this);
        unregisterLifeCycle();
        setVisibility(GONE);
        inVideoChatting = false;
    }

    /**
     * Tears down the child and unregisters here as well, which covers the case where end() was
     * never reached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideCurrentView();
        eventSender.unregister(this);
    }

    @Subscribe
    synchronized public void autoOpenCostumeWhenCameraClose(OpenCostumeWhenCameraCloseEvent event) {
    }

    private void sendLocalBroadCast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Toggles my costume only while my camera is open. Example: enabled true becomes false, my
     * video is forced big, and a local broadcast carries open=false; turning it back on leaves
     * showMeInBig unchanged.
     */
    @Subscribe
    synchronized public void costumeOnoff(CostumeOnOffEvent event) {
        CallState callState = CallState.getInstance();
        if (callState.isMyCameraOpen()) {
            callState.setMyCostumeEnable(!callState.isMyCostumeEnable());
            if (!callState.isMyCostumeEnable()) {
                callState.setShowMeInBig(true);
            }
            CostumeStatus_ status = new CostumeStatus_().setOpen(CallState.getInstance().isMyCostumeEnable());
            sendLocalBroadCast(status.getIntent_());
        }
    }

    /**
     * Puts CallState into voice mode (not a video call, both cameras closed, both costumes
     * enabled), then lets the OpenGL preview and the current child redraw for it.
     */
    private void doSwitch2Voice() {
        CallState callState = CallState.getInstance();
        callState.setVideoCall(false);
        callState.setMyCostumeEnable(true);
        callState.setPeerCostumeEnable(true);
        callState.setMyCameraOpen(false);
        callState.setPeerCameraOpen(false);

        IOpenGLView currentOpenGLView = previewActivity.getCurrentOpenGLView();
        if (currentOpenGLView != null && currentOpenGLView instanceof IAbstractLivePreview) {
            ((IAbstractLivePreview) currentOpenGLView).switch2Voice();
        }
        if (currentView != null) {
            currentView.onStateChanged();
        }
    }

    /**
     * The peer's switch is delivered on the main thread; the local Switch2VoiceEvent below uses
     * the default mode and runs on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    synchronized public void livePeerSwitch2voice(LivePeerSwitch2VoiceEvent event) {
        doSwitch2Voice();
    }
    @Subscribe
    public void switch2Voice(Switch2VoiceEvent event){
        doSwitch2Voice();
    }

    /**
     * Keeps the local flag and systemStatus in step; callers should use this setter rather than
     * the field.
     */
    public void setChatLiving(boolean isChatLiving) {
        this.isChatLiving = isChatLiving;
        systemStatus.setIsChatLiving(isChatLiving);
    }

    public boolean isChatLiving() {
        return isChatLiving;
    }

    /**
     * Cancels any recording and closes the keyboard even when there is no child. It then hides the
     * surface, hides and exits the child before removing it, and finally drops the reference.
     * getContext() must be an Activity for the keyboard call.
     */
    private void hideCurrentView() {
        liveActivity.cancelRecord();
        Utils.debug("LivePreviewContainerView hideCurrentView " + currentView);
        Utils.autoCloseKeyboard((Activity) getContext(), this);
        if (currentView != null) {
            if (currentView instanceof BasePreviewContainerView) {
                ((BasePreviewContainerView) currentView).hideSurfaceView();
            }
            currentView.hide();
            currentView.exit();
            if (currentView instanceof View) {
                removeView((View) currentView);
            }
            currentView = null;
        }
    }

    /**
     * Adds the child at full width with the given pixel height.
     */
    private void showView(View view, int height) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        addView(view, lp);
    }

    private void showLiveChatView() {
        showLiveView();
    }

    /**
     * Reuses an existing LiveChattingView (for example one created by showCallingView) and builds
     * a new one without a contact only otherwise.
     */
    private void showLiveView() {
        if (!(currentView instanceof LiveChattingView))
            showLiveChattingView(null);

        eventSender.updateLivingUnRead();
        isLiving = false;
    }

    /**
     * Unlike the chat views, the response view fills the container's height, and its afterView
     * must be called by hand before it is added.
     */
    private void showResponseView() {
        hideCurrentView();
        setChatLiving(false);
        CostumeLiveResponseView responseView = CostumeLiveResponseView_.build(getContext());
        responseView.afterView();
        showView(responseView, RelativeLayout.LayoutParams.MATCH_PARENT);
        responseView.show();
        responseView.showSurfaceView();
        currentView = responseView;
    }

    /**
     * Height is the video region sized for the screen width plus the chat head. Example: a 600 px
     * region and a 120 px head give a 720 px view.
     */
    private void showLiveChattingView(DuduContact duduContact) {
        hideCurrentView();
        LiveChattingView chattingView = LiveChattingView_.build(getContext());
        int videoH = chattingView.resizeVideoRegion(screenWidth);
        int liveChatViewH = videoH + app.getPxFromDp(R.dimen.live_chatting_head_height);
        if (duduContact != null)
            chattingView.setPeerContact(duduContact);
        showView(chattingView, liveChatViewH);
        chattingView.show();
        chattingView.showSurfaceView();
        currentView = chattingView;
    }

    /**
     * After building the chat view, starts the call and tells the activity where the single chat
     * area begins. Example: a 600 px region, title 150 px and head 120 px give diff 30 and a top
     * of 570.
     */
    private void showCallingView(DuduContact duduContact, int width) {
        showLiveChattingView(duduContact);
        if (currentView instanceof LiveChattingView) {
            ((LiveChattingView) currentView).startCall();
            int diff = app.getPxFromDp(R.dimen.title_h) - app.getPxFromDp(R.dimen.live_chatting_head_height);
            liveActivity.setSingleChatTop(((LiveChattingView) currentView).getCurrentVideoRegionH() - diff);
        }
    }

    /**
     * Same sizing as the chat view plus the call button region; the activity's top offset also
     * includes that region, minus the title/head difference.
     */
    public void showCallPreviewView(DuduContact contact) {
        hideCurrentView();
        ChatCallPreviewView chatCallPreviewView = ChatCallPreviewView_.build(getContext());
        int videoH = chatCallPreviewView.resizeVideoRegion(screenWidth);
        int liveChatViewH = videoH + app.getPxFromDp(R.dimen.live_chatting_head_height) + app.getPxFromDp(R.dimen.call_button_region_h);
        chatCallPreviewView.setContact(contact);
        showView(chatCallPreviewView, liveChatViewH);
        chatCallPreviewView.show();
        chatCallPreviewView.showSurfaceView();
        currentView = chatCallPreviewView;
        int diff = app.getPxFromDp(R.dimen.title_h) - app.getPxFromDp(R.dimen.live_chatting_head_height);
        liveActivity.setSingleChatTop(videoH + app.getPxFromDp(R.dimen.call_button_region_h) - diff);
    }

    /**
     * A null or empty tip closes the live without an alert; onUserHangup passes "" for exactly
     * that.
     */
    private synchronized void handleHangup(String endTipStr) {
        liveActivity.clearFixTip();
        liveActivity.closeLive();
        if (endTipStr != null && !endTipStr.isEmpty()) {
            liveActivity.showShortAlertTip(endTipStr);
        }
    }

    /**
     * Registers first, then shows the preview, so the view is already receiving events when it
     * appears.
     */
    synchronized public void handleShowCallPreview(DuduContact contact) {
        begin();
        showCallPreviewView(contact);
    }

    /**
     * Does nothing unless the call preview is the current child; it resets the activity's top
     * offset to 0 before tearing down.
     */
    synchronized public void handleCloseCallPreview() {
        if (currentView instanceof ChatCallPreviewView) {
            liveActivity.setSingleChatTop(0);
            hideCurrentView();
            end();
        }
    }

    synchronized public void handleShowCallingView(DuduContact duduContact, int width) {
        begin();
        showCallingView(duduContact, width);
    }

    /**
     * Marks the state as calling until handleStartLiving clears it.
     */
    synchronized public void handleReceiveIncoming() {
        begin();
        showResponseView();
        isCalling = true;
        isLiving = false;
    }

    /**
     * Order matters here. Tips are cleared and the chat view is shown or reused so that
     * currentView is a LiveChattingView. Chat living is then marked locally, in systemStatus and
     * in CallState before the background switch is queued and the view gets the peer contact and
     * startLive.
     */
    private synchronized void handleStartLiving() {
        liveActivity.clearFixTip();
        isCalling = false;
        handleShowChatLive();
        setChatLiving(true);
        CallState.getInstance().setStatus(CallState.Status.ChatLiving);
        asyncSwitchLive();
        if (currentView instanceof LiveChattingView) {
            ((LiveChattingView) currentView).setPeerContact(CallState.getInstance().getContactInfo());
            ((LiveChattingView) currentView).startLive();
        }
        Utils.debugFormat("CallService handleReceiveLiving peer camera open :%s ;peer manual close camera:%s;status : %s;video call:%s",
                CallState.getInstance().isPeerCameraOpen(), CallState.getInstance().isPeerManualCloseCamera(), CallState.getInstance().getStatus(), CallState.getInstance().isVideoCall());
        if (!CallState.getInstance().isPeerCameraOpen() &&
                (CallState.getInstance().isPeerManualCloseCamera() &&
                        CallState.getInstance().isStatus(CallState.Status.Living)
                        && CallState.getInstance().isVideoCall())) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveConnectionChanged(ConnectionEvent event) {
        synchronized (this) {
            String tipMy = getContext().getString(R.string.tips_tcp_is_disconnected);
            String tipPeer = getContext().getString(R.string.tips_peer_tcp_is_disconnected);
            if (event.getData()) {
                if (systemStatus.isTcpConnected()) {
                    liveActivity.showShortAlertTip(tipPeer);
                } else {
                    liveActivity.showShortAlertTip(tipMy);
                }
            } else {
                liveActivity.hideTextTips(tipMy);
                liveActivity.hideTextTips(tipPeer);
            }
        }
    }

    @Subscribe
    synchronized public void onReceiveOtherFacePosition(FaceInfoEvent event) {
    }

    /**
     * Resets all call flags, then tears down the child and unregisters; the opposite of the
     * handleShow* entry points.
     */
    public void handleCloseLive() {
        isLiving = false;
        isCalling = false;
        setChatLiving(false);
        liveActivity.clearFixTip();
        hideCurrentView();
        end();
    }

    /**
     * Clears flags and tips and shows the chat view, keeping the current one if it is already a
     * chat view.
     */
    public void handleShowChatLive() {
        isLiving = false;
        isCalling = false;

        liveActivity.clearFixTip();
        showLiveChatView();
    }

    /**
     * Runs on a background thread; calls sharing the serial id "asyncSwitchLive" run one at a time
     * in order.
     */
    @Background(serial = "asyncSwitchLive")
    void asyncSwitchLive() {
        CallService.getInstance().onLiveSwitch();
    }

    /**
     * Only the chat and call preview views are shifted; other children ignore the offset.
     */
    public void handleLiveChatViewTranslationY(int translationY) {
        if (currentView instanceof LiveChattingView || currentView instanceof ChatCallPreviewView) {
            View liveChatView = (View) currentView;
            liveChatView.setTranslationY(translationY);
        }
    }

    @Subscribe
    public void onUserHangup(UserHangupEvent event) {
        handleHangup("");
    }

    /**
     * Refreshes the child, then asks systemStatus for the last peer frame and hands it to the
     * OpenGL preview through the callback.
     */
    private void livePreviewPeerCameraStateChanged() {
        // Only handled while living or chat living
        if (CallState.getInstance().isNotStatus(CallState.Status.Living) && CallState.getInstance().isNotStatus(CallState.Status.ChatLiving)) {
            return;
        }

        if (currentView != null) {
            currentView.onStateChanged();
        }

        IOpenGLView currentOpenGLView = previewActivity.getCurrentOpenGLView();
        if (currentOpenGLView != null && currentOpenGLView instanceof IAbstractLivePreview) {
            IAbstractLivePreview livePreview = (IAbstractLivePreview) currentOpenGLView;
            systemStatus.getLastPeerFrame(data -> livePreview.handlePeerCameraStateChanged((VoipImage) data));
        }
    }

    /**
     * A first peer frame is taken as proof that the peer camera is open before the views refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFirstVideoFrame(LiveFirstVideoFrameEvent event) {
        Utils.debug("CallService onReceiveFirstVideoFrame");
        CallState.getInstance().setPeerCameraOpen(true);
        livePreviewPeerCameraStateChanged();
    }
    /**
     * The camera refresh runs first, then the child reacts to the proximity change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPeerProximityChange(LivePeerProximityChangeEvent event){
        livePreviewPeerCameraStateChanged();
        if (currentView != null) {
            currentView.onPeerProximityChanged();
        }
    }

    /**
     * The "camera off" tip appears only in the Living status, not in ChatLiving, even though the
     * refresh runs in both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePeerCameraChanged(LivePeerCameraChangeEvent event) {
        livePreviewPeerCameraStateChanged();
        if (!CallState.getInstance().isPeerCameraOpen() && CallState.getInstance().isStatus(CallState.Status.Living)) {
            liveActivity.showShortAlertTip(getContext().getString(R.string.other_camera_off));
        }
    }

    /**
     * My last frame is passed to the OpenGL preview through a callback, while the child's refresh
     * is called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMyCameraChanged(LiveMyCameraChangeEvent event) {
        systemStatus.getLastFrame((data) -> {
            IOpenGLView currentOpenGLView = previewActivity.getCurrentOpenGLView();
            if (currentOpenGLView != null && currentOpenGLView instanceof IAbstractLivePreview) {
                ((IAbstractLivePreview) currentOpenGLView).handleMyCameraChanged((VoipImage) data);
            }
        });
        if (currentView != null) {
            currentView.onStateChanged();
        }
    }

    public void livingViewSetUnread() {
    }

    /**
     * Each duration tick updates the time and the traffic statistics on whichever of these
     * interfaces the child implements.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTalkTime(LiveDurationTimeEvent event) {
        long durationTime = event.getDuration();

        if (currentView instanceof IShowTime) {
            ((IShowTime) currentView).showTime(durationTime);
        }
        if (currentView instanceof IShowTraficData) {
            ((IShowTraficData) currentView).showStatisticsInfo();
        }
    }


    /**
     * When the peer's costume is off, my video is not shown big, mirroring what costumeOnoff does
     * for my own costume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePeerCostumeChanged(LivePeerCostumeChangeEvent event) {
        if (!CallState.getInstance().isPeerCostumeEnable()) {
            CallState.getInstance().setShowMeInBig(false);
        }
        if (currentView != null) {
            currentView.onStateChanged();
        }
        IOpenGLView currentOpenGLView = previewActivity.getCurrentOpenGLView();
        if (currentOpenGLView != null && currentOpenGLView instanceof IAbstractLivePreview) {
            ((IAbstractLivePreview) currentOpenGLView).handlePeerCostumeChange();
        }
    }

    /**
     * Default thread mode: the preview's onStateChange runs on the posting thread.
     */
    @Subscribe
    public void onStateChange(LiveStateChangeEvent event) {
        IOpenGLView currentOpenGLView = previewActivity.getCurrentOpenGLView();
        if (currentOpenGLView != null && currentOpenGLView instanceof IAbstractLivePreview) {
            ((IAbstractLivePreview) currentOpenGLView).onStateChange();
        }
    }

    /**
     * Sets up the living chat view first, then asks the activity to switch to chat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLiving(LivingStartEvent event) {
        Utils.debug("CallService onReceiveLiveConneted " + CallState.getInstance().getStatus());
        handleStartLiving();
        liveActivity.switch2Chat();
    }

    /**
     * The missed-call tip is filled with the peer nickname from the activity and shown after the
     * live closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallTimeoutHangup(CallTimeoutHangupEvent event) {
        String tips = String.format(getContext().getString(R.string.xxx_missed_a_call), liveActivity.getNickname());
        handleHangup(tips);
    }

    /**
     * Records an analytics event named by call type, then hangs up with a busy tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCallBusy(LiveCallBusyEvent event) {
        MobclickAgent.onEvent(getContext(), CallState.getInstance().isVideoCall() ? "video_call_busy" : "voice_call_busy");
        String tipStr = String.format(getContext().getString(R.string.xxx_is_a_call), liveActivity.getNickname());
        handleHangup(tipStr);
    }

    /**
     * True if either flag is set; setChatLiving drives the chat part.
     */
    public boolean isLiving() {
        return isLiving || isChatLiving;
    }

    public boolean isCalling() {
        return isCalling;
    }

    public boolean isInVideoChatting() {
        return inVideoChatting;
    }

    /**
     * Leaving the presentation makes the container visible again and redisplays the chat view with
     * its surface.
     */
    @Subscribe
    public void onExitSingleChatPresentation(ExitSingleChatPresentationEvent event) {
        setVisibility(VISIBLE);
        if (currentView instanceof LiveChattingView) {
            currentView.show();
            ((LiveChattingView) currentView).showSurfaceView();
        }
    }

    /**
     * Only the chat view and its surface are hidden; the container's own visibility is left as it
     * is.
     */
    @Subscribe
    public void onEnterSingleChatPresentation(EnterSingleChatPresentationEvent event) {
        if (currentView instanceof LiveChattingView) {
            currentView.hide();
            ((LiveChattingView) currentView).hideSurfaceView();
        }
    }
}
