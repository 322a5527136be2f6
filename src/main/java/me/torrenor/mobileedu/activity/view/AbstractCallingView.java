/*
 * show marks the view as shown, resets its alpha, fills the waiting avatar and name from the
 * CallState singleton, and wires the slide bar and camera button. It also starts two timed tasks:
 * the preview reveal 200 ms later, and a serial background loop that refreshes the statistics.
 * hide clears the shown flag, which both timed tasks check, so neither goes on after the view is
 * hidden. The view never ends the call or switches the camera itself; it sends the local
 * broadcasts "live.user.hangup" and "live.openclose.camera". showVideoEndAnimation fades the view
 * to zero alpha and leaves it there until show runs again.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.IView;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.SlidingBarRelativeLayout;
import me.torrenor.mobileedu.views.shimmer.ShimmerTextView;
import me.torrenor.voip.VoipStatistics;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Common part of the full-screen calling views: the peer's avatar and name while waiting, a
 * shimmering "slide to hang up" bar, the camera on/off button, a small preview shown shortly
 * after the call screen, and the traffic statistics line refreshed every second while a call is
 * up. The layout comes from the subclass; views it lacks stay null and are skipped.
 */
@EViewGroup
public class AbstractCallingView extends RelativeLayout implements IView, IShowTraficData {

    @Pref
    ScreenSP_ screenSp;
    @Pref
    UserInfoSP_ userInfoSp;
    @App
    MainApp app;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean
    IMService imService;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(TimeUtils.class)
    ITimeUtils timeUtils;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @ContextEvent
    ILiveActivity liveActivity;

    @ViewById(me.torrenor.mobileedu.R.id.txt_statistics)
    TextView txtStatistics;
    @ViewById(me.torrenor.mobileedu.R.id.shimmer_hangup)
    ShimmerTextView shimmerHangup;
    @ViewById(me.torrenor.mobileedu.R.id.shimmer_hangup_fake)
    ShimmerTextView shimmerHangupFake;
    @ViewById(me.torrenor.mobileedu.R.id.view_top_shadow)
    View viewTopShadow;
    @ViewById(me.torrenor.mobileedu.R.id.img_avatar_wait)
    CGImageView imgAvatarWait;
    @ViewById(me.torrenor.mobileedu.R.id.txt_bubble_plus_one)
    TextView txtBubblePlusOne;
    @ViewById(me.torrenor.mobileedu.R.id.img_game_bubble)
    ImageView imgGameBubble;
    @ViewById(me.torrenor.mobileedu.R.id.slidingBar_hangup)
    SlidingBarRelativeLayout slidingBarHangup;
    @ViewById(me.torrenor.mobileedu.R.id.txt_bubble_count)
    TextView txtBubbleCount;
    @ViewById(me.torrenor.mobileedu.R.id.image_pre_back)
    ImageView imagePreBack;
    @ViewById(me.torrenor.mobileedu.R.id.img_camera_onoff)
    IconFontTextView imgCameraOnoff;
    @ViewById(me.torrenor.mobileedu.R.id.txt_status)
    TextView txtStatus;
    @ViewById(me.torrenor.mobileedu.R.id.layout_prev)
    RelativeLayout layoutPrev;
    @ViewById(me.torrenor.mobileedu.R.id.relative_call_btns)
    RelativeLayout relativeCallBtns;
    @ViewById(me.torrenor.mobileedu.R.id.txt_nickname_wait)
    TextView txtNicknameWait;
    @ViewById(me.torrenor.mobileedu.R.id.layout_bubble)
    RelativeLayout layoutBubble;

    /**
     * Set by show and cleared by hide; showSmallDelay and showCallAnalyticsTimer read it to decide
     * whether to go on.
     */
    private boolean shown = false;

    public AbstractCallingView(Context context) {
        super(context);
    }

    public AbstractCallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractCallingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void show() {
        shown = true;
        // Alpha goes back to 1 because showVideoEndAnimation leaves the view at 0.
        setAlpha(1f);
        setVisibility(VISIBLE);
        // The peer's avatar and name are read once here; onStateChanged refreshes only the camera
        // button.
        CallState callState = CallState.getInstance();
        if (imgAvatarWait != null) {
            imgAvatarWait.load(callState.getPeerAvatar(), ImageLoadType.THUMB_ONLY);
        }
        if (txtNicknameWait != null) {
            String name = callState.getNickName();
            // A null name shows as empty text; otherwise faceUtils builds the displayed text from
            // it for this view.
            txtNicknameWait.setText(name == null ? "" : faceUtils.getFaceTextImage(name, txtNicknameWait));
        }
        if (slidingBarHangup != null) {
            slidingBarHangup.setOnSlideListener(this::hangup);
        }
        if (shimmerHangup != null) {
            shimmerHangup.startShimmer();
        }
        if (imgCameraOnoff != null) {
            // setOnClickListener replaces any earlier listener, so repeated show calls do not
            // stack clicks.
            imgCameraOnoff.setOnClickListener(v -> sendLocalBroadcast("live.openclose.camera"));
        }
        showCameraStatus(callState.isMyCameraOpen());
        if (layoutPrev != null) {
            // The preview starts hidden, and showSmallDelay reveals it 200 ms later only if the
            // view is still shown then.
            layoutPrev.setVisibility(GONE);
            showSmallDelay();
        }
        // The statistics loop stops by itself once hide runs or the call goes idle.
        showCallAnalyticsTimer();
    }

    @Override
    public void hide() {
        shown = false;
        if (shimmerHangup != null) {
            shimmerHangup.stopShimmer();
        }
        setVisibility(GONE);
    }

    @Override
    public void exit() {
        hide();
    }

    /**
     * The camera button shows whether my camera is on.
     */
    @Override
    public void showCameraStatus(boolean show) {
        if (imgCameraOnoff != null) {
            imgCameraOnoff.setSelected(show);
        }
    }

    @Override
    public void onCostumeCreated() {
    }

    @Override
    public void onStateChanged() {
        // A state change updates only the camera button, from CallState.
        showCameraStatus(CallState.getInstance().isMyCameraOpen());
    }

    @Override
    public void onPeerProximityChanged() {
    }

    private void hangup() {
        if (shimmerHangup != null) {
            // Stops the shimmer before the hangup broadcast goes out.
            shimmerHangup.stopShimmer();
        }
        sendLocalBroadcast("live.user.hangup");
    }

    private void sendLocalBroadcast(String action) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
    }

    /**
     * Fades the view out, then hands the end of the fade to the listener. The fade is shorter
     * when the call was ended here than when the peer ended it.
     */
    @UiThread
    public void showVideoEndAnimation(boolean callEndBySelf, Animator.AnimatorListener listener) {
        // Starts from the current alpha, so a view already partly faded keeps fading from where it
        // is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, ALPHA, getAlpha(), 0f);
        // 200 ms when this side ended the call, 500 ms when the peer did.
        animator.setDuration(callEndBySelf ? 200 : 500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of the fade is passed on, and only when a listener was given;
                // start, cancel and repeat are not forwarded.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.start();
    }

    @Override
    public void showStatisticsInfo() {
        showTrafficDatas();
    }

    /**
     * One line: bytes sent and received, lost packets, my bitrate and frame rate.
     */
    @UiThread
    public void showTrafficDatas() {
        // Layouts without the statistics line skip the refresh.
        if (txtStatistics == null) {
            return;
        }
        VoipStatistics statistics = voipAndroidManager.getStatistics();
        // No statistics clears the line instead of showing stale numbers.
        if (statistics == null) {
            txtStatistics.setText("");
            return;
        }
        // Byte counts become KB by integer division by 1024, so 5000 bytes sent shows as 4KB;
        // Locale.US keeps the digits ASCII in any device language.
        txtStatistics.setText(String.format(Locale.US, "%s %dKB / %s %dKB, lost %d",
                "\u2191", statistics.sentBytes / 1024, "\u2193", statistics.receivedBytes / 1024,
                statistics.lostPackets));
    }

    @UiThread(delay = 200)
    public void showSmallDelay() {
        // A hide during the 200 ms delay leaves the preview hidden.
        if (shown && layoutPrev != null) {
            layoutPrev.setVisibility(VISIBLE);
        }
    }

    /**
     * Refreshes the statistics once a second for as long as the view is shown and a call is
     * going on.
     */
    @Background(delay = 100, serial = "bg_serial_analytics_call")
    public void showCallAnalyticsTimer() {
        // A hidden view or an idle call ends the loop, and no further pass is queued.
        if (!shown || CallState.getInstance().isIdle()) {
            return;
        }
        showTrafficDatas();
        try {
            // The sleep holds the thread of the "bg_serial_analytics_call" serial queue, so passes
            // in that queue never overlap.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt ends the loop without another refresh.
            return;
        }
        // Calling the annotated method again queues a new background pass after its 100 ms delay
        // rather than looping on this stack, so refreshes come a little over a second apart.
        showCallAnalyticsTimer();
    }
}
