/*
 * Extends AbstractCallingView by filling in its helpers and child views, and by moving some of its
 * calls to the main thread, to a delayed post or to a serial background queue. Each constructor
 * runs init_, which swaps in this view's own notifier, creates the preference objects and helper
 * instances, registers the view as a listener and then puts the previous notifier back. The first
 * onFinishInflate fires that notifier, so onViewChanged binds every child view before the parent's
 * onFinishInflate runs. The build factories construct the view and call onFinishInflate
 * themselves, for views made in code rather than inflated from XML.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.TimeUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.SlidingBarRelativeLayout;
import me.torrenor.mobileedu.views.shimmer.ShimmerTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class AbstractCallingView_
    extends AbstractCallingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the child-view lookup run only on the first onFinishInflate; later calls skip it but
     * still reach the parent's onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public AbstractCallingView_(Context context) {
        super(context);
        init_();
    }

    public AbstractCallingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AbstractCallingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calling onFinishInflate by hand is what binds the child views here, since no inflater will
     * call it for a view made in code.
     */
    public static AbstractCallingView build(Context context) {
        AbstractCallingView_ instance = new AbstractCallingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // While this notifier is current, listeners registered during construction attach to this
        // view; the one it replaces is restored at the end of init_ so other construction in
        // progress keeps its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        screenSp = new ScreenSP_(getContext());
        userInfoSp = new UserInfoSP_(getContext());
        // Registers on this view's notifier (made current above), so onViewChanged runs when
        // onFinishInflate calls notifyViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        // Each helper is fetched with this view passed as the root object.
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        fileUtils = FileUtils_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        imService = IMService_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        userHandler = UserHandler_.getInstance_(getContext(), this);
        timeUtils = TimeUtils_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        // A reflective proxy that forwards ILiveActivity calls to the context object.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AbstractCallingView build(Context context, AttributeSet attrs) {
        AbstractCallingView_ instance = new AbstractCallingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AbstractCallingView build(Context context, AttributeSet attrs, int defStyle) {
        AbstractCallingView_ instance = new AbstractCallingView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtStatistics = ((TextView) hasViews.findViewById(R.id.txt_statistics));
        shimmerHangup = ((ShimmerTextView) hasViews.findViewById(R.id.shimmer_hangup));
        shimmerHangupFake = ((ShimmerTextView) hasViews.findViewById(R.id.shimmer_hangup_fake));
        viewTopShadow = hasViews.findViewById(R.id.view_top_shadow);
        imgAvatarWait = ((CGImageView) hasViews.findViewById(R.id.img_avatar_wait));
        txtBubblePlusOne = ((TextView) hasViews.findViewById(R.id.txt_bubble_plus_one));
        imgGameBubble = ((ImageView) hasViews.findViewById(R.id.img_game_bubble));
        slidingBarHangup = ((SlidingBarRelativeLayout) hasViews.findViewById(R.id.slidingBar_hangup));
        txtBubbleCount = ((TextView) hasViews.findViewById(R.id.txt_bubble_count));
        imagePreBack = ((ImageView) hasViews.findViewById(R.id.image_pre_back));
        imgCameraOnoff = ((IconFontTextView) hasViews.findViewById(R.id.img_camera_onoff));
        txtStatus = ((TextView) hasViews.findViewById(R.id.txt_status));
        layoutPrev = ((RelativeLayout) hasViews.findViewById(R.id.layout_prev));
        relativeCallBtns = ((RelativeLayout) hasViews.findViewById(R.id.relative_call_btns));
        txtNicknameWait = ((TextView) hasViews.findViewById(R.id.txt_nickname_wait));
        layoutBubble = ((RelativeLayout) hasViews.findViewById(R.id.layout_bubble));
    }

    @Override
    public void showVideoEndAnimation(final boolean callEndBySelf, final Animator.AnimatorListener listener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AbstractCallingView_.super.showVideoEndAnimation(callEndBySelf, listener);
            }

        });
    }

    @Override
    public void showTrafficDatas() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AbstractCallingView_.super.showTrafficDatas();
            }

        });
    }

    @Override
    public void showSmallDelay() {
        // Runs on the main thread 200 ms after the call rather than at once.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                AbstractCallingView_.super.showSmallDelay();
            }

        }, 200);
    }

    @Override
    public void showCallAnalyticsTimer() {
        // Queued with a 100 ms delay on the serial "bg_serial_analytics_call", so tasks with that
        // serial run one at a time in call order; the empty id means no id to cancel it by.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "bg_serial_analytics_call") {


            @Override
            public void execute() {
                // An exception here would otherwise end the task quietly on its worker thread, so
                // it is passed to the default uncaught-exception handler.
                try {
                    AbstractCallingView_.super.showCallAnalyticsTimer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
