package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.ILivePreview;
import me.torrenor.mobileedu.activity.view.interfaces.IView;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The incoming-call screen: the caller's name and avatar over my camera preview, with buttons to
 * answer with video, answer with voice only, or reject. The answer goes to CallService as the
 * local broadcast "live_accpet" (extra "is_video"), the refusal as "live_reject".
 */
@EViewGroup(R.layout.view_costume_response)
public class CostumeLiveResponseView extends BasePreviewContainerView<ILivePreview> implements IView {

    @ContextEvent
    ILiveActivity liveActivity;

    @Bean(LiveChatPreview.class)
    LiveChatPreview liveChatPreview;

    @ViewById(R.id.video_container)
    RelativeLayout videoContainer;
    @ViewById(R.id.txt_calling_name)
    TextView txtCallingName;
    @ViewById(R.id.txt_status)
    TextView txtStatus;
    @ViewById(R.id.img_avatar_wait)
    CGImageView imgAvatar;

    /**
     * Set once the user has answered or refused, so a second tap sends nothing.
     */
    private boolean responded = false;

    public CostumeLiveResponseView(Context context) {
        super(context);
    }

    public CostumeLiveResponseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CostumeLiveResponseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ILivePreview createOpenGlViewManager() {
        return liveChatPreview;
    }

    @Override
    protected ViewGroup getSurfaceViewContainer() {
        return videoContainer;
    }

    /**
     * Fills in the caller from the call state. Called by the container right after build.
     */
    public void afterView() {
        responded = false;
        CallState callState = CallState.getInstance();
        String name = callState.getNickName();
        txtCallingName.setText(name == null ? "" : name);
        txtStatus.setText(callState.isVideoCall() ? R.string.response_calling : R.string.conv_voice_call);
        imgAvatar.load(callState.getPeerAvatar(), ImageLoadType.THUMB_ONLY);
    }

    @Override
    public void show() {
        registerLifeCycle();
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        unregisterLifeCycle();
    }

    @Override
    public void exit() {
        unregisterLifeCycle();
    }

    @Override
    public void showCameraStatus(boolean show) {
    }

    @Override
    public void onCostumeCreated() {
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onPeerProximityChanged() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterLifeCycle();
    }

    @Click(R.id.txt_answer)
    void acceptVideoClick() {
        accept(true);
    }

    @Click(R.id.view_voice_accpet)
    void acceptVoiceClick() {
        accept(false);
    }

    /**
     * The living view replaces this one once the call is connected (LivingStartEvent).
     */
    private void accept(boolean isVideo) {
        if (Utils.isFastDoubleClick("live.response") || responded) {
            return;
        }
        if (CallState.getInstance().isNotStatus(CallState.Status.Incoming)) {
            return;
        }
        responded = true;
        txtStatus.setText(R.string.tips_connecting);
        Intent intent = new Intent("live_accpet");
        intent.putExtra("is_video", isVideo);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Refusing ends the call state here, so the activity's closeLive goes through at once.
     */
    @Click(R.id.view_hangup)
    void rejectClick() {
        if (Utils.isFastDoubleClick("live.response") || responded) {
            return;
        }
        responded = true;
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("live_reject"));
        hideSurfaceView();
        CallState.getInstance().setStatus(CallState.Status.Idle);
        liveActivity.closeLive();
    }
}
