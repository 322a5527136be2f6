/*
 * Extends BaseVideoRecorderView with a subclass that fills its preference, helper and
 * activity-proxy fields, binds the recorder widgets and moves several callbacks onto the right
 * thread. init_, called from every constructor, puts a per-instance notifier in place while
 * registering, and the first onFinishInflate fires onViewChanged to look up the progress wheel,
 * wave view, labels and buttons. Clicks on the progress wheel and the cancel button go to the
 * parent's send and cancel handlers. The touch-toggle, tip and record-end overrides post the
 * parent method to a main-looper Handler with no delay, while handleMsgRecorderNotify runs it on a
 * background executor.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.FileSendManager_;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.handler.VoipImageHandler_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.AudioUtils_;
import me.torrenor.mobileedu.util.BeautyThinUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.views.AudioRecordWaveView;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.ProgressWheel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class BaseVideoRecorderView_
    extends BaseVideoRecorderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so views are bound once even though build() and the
     * framework may both call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Main-looper Handler; every post-based override below queues on it, so those calls run on the
     * UI thread in the order they were made.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Each constructor calls the parent constructor and then init_, so the helper fields exist
     * before onViewChanged can run.
     */
    public BaseVideoRecorderView_(Context context) {
        super(context);
        init_();
    }

    public BaseVideoRecorderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BaseVideoRecorderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For views made in code; calling onFinishInflate by hand performs the binding that XML
     * inflation would trigger.
     */
    public static BaseVideoRecorderView build(Context context) {
        BaseVideoRecorderView_ instance = new BaseVideoRecorderView_(context);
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
        // This notifier is current only while registerOnViewChangedListener runs; the previous one
        // is restored at the end so that an enclosing view keeps receiving its own notification.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        costumSP = new CostumSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        audioUtils = AudioUtils_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        beautyThinUtils = BeautyThinUtils_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        fileSendManager = FileSendManager_.getInstance_(getContext(), this);
        voipImageHandler = VoipImageHandler_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        fileUtils = FileUtils_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        // The proxy sends ILiveActivity calls by reflection to matching methods on the context,
        // which need not implement the interface.
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BaseVideoRecorderView build(Context context, AttributeSet attrs) {
        BaseVideoRecorderView_ instance = new BaseVideoRecorderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BaseVideoRecorderView build(Context context, AttributeSet attrs, int defStyle) {
        BaseVideoRecorderView_ instance = new BaseVideoRecorderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These widgets are kept as fields for the parent class; any of them is null when the
        // layout lacks its id, and the null checks below keep listeners off views that are
        // missing.
        wheelProgress = ((ProgressWheel) hasViews.findViewById(R.id.whellprogress));
        recordWaveView = ((AudioRecordWaveView) hasViews.findViewById(R.id.record_waveview));
        tvStartDeleteRecord = ((TextView) hasViews.findViewById(R.id.tv_start_delete_record));
        btnStart = ((IconFontTextView) hasViews.findViewById(R.id.id_btn_video_recorder));
        sendText = ((TextView) hasViews.findViewById(R.id.id_text_video_send));
        btnCancel = ((TextView) hasViews.findViewById(R.id.id_btn_video_record_cancel));
        if (wheelProgress!= null) {
            // The progress wheel, not btnStart or sendText, receives the send click; btnStart and
            // sendText get no listener here.
            wheelProgress.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseVideoRecorderView_.this.onBtnRecordSendClick();
                }

            }
            );
        }
        if (btnCancel!= null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseVideoRecorderView_.this.onBtnRecordCancelClick();
                }

            }
            );
        }
    }

    /**
     * Posted with no delay, so the parent's touch toggling always runs on the UI thread; a call
     * made on the main thread still runs after the current message.
     */
    @Override
    public void enableParentTouch() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseVideoRecorderView_.super.enableParentTouch();
            }

        }
        );
    }

    /**
     * Shares the Handler queue with enableParentTouch, so an enable and a disable run in the order
     * they were called.
     */
    @Override
    public void disableParentTouch() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseVideoRecorderView_.super.disableParentTouch();
            }

        }
        );
    }

    @Override
    public void showNeedLongPressTips() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseVideoRecorderView_.super.showNeedLongPressTips();
            }

        }
        );
    }

    /**
     * success and reachMaxTime are captured as finals and passed on unchanged when the Runnable
     * runs on the main thread.
     */
    @Override
    public void onVideoRecordEnd(final boolean success, final boolean reachMaxTime) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseVideoRecorderView_.super.onVideoRecordEnd(success, reachMaxTime);
            }

        }
        );
    }

    /**
     * Runs the parent handler for the given code on BackgroundExecutor with zero delay; a
     * Throwable goes to the default uncaught-exception handler rather than disappearing inside the
     * executor.
     */
    @Override
    public void handleMsgRecorderNotify(final int code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseVideoRecorderView_.super.handleMsgRecorderNotify(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
