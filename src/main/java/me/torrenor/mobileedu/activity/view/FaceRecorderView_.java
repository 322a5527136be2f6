/*
 * Extends FaceRecorderView with layout inflation, helper wiring, view binding and thread dispatch.
 * Every constructor runs init_, which fills the base class's helper fields and registers this view
 * for binding. The first onFinishInflate then inflates view_video_recorder into the view and fires
 * the notifier, whose call to onViewChanged looks up the child views, attaches two click handlers
 * and then calls afterViews. Each remaining override only moves the base body to another thread:
 * UI work is posted to the main looper, while preview and recorder-level work goes to
 * BackgroundExecutor. Each of these calls returns before the base method has run.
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
import me.torrenor.mobileedu.sp.SystemSP_;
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

public class FaceRecorderView_
    extends FaceRecorderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and bound at most once, whether a build
     * method or the framework calls it first.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Notifier owned by this view: init_ registers the view on it, and onFinishInflate fires it
     * once the children exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper, so posted Runnables run on the UI thread whichever thread called
     * the wrapper.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Helper fields are set right after the base constructor; inflation waits for onFinishInflate.
     */
    public FaceRecorderView_(Context context) {
        super(context);
        init_();
    }

    public FaceRecorderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FaceRecorderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view created in code gets no framework inflate callback, so the explicit onFinishInflate
     * call is what inflates the layout and binds the child fields before the instance is returned.
     */
    public static FaceRecorderView build(Context context) {
        FaceRecorderView_ instance = new FaceRecorderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Without the flag, a second call would inflate the layout again and add a second copy of
        // every child.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_video_recorder, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, not only the first.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one while fields are set, so the registration
        // below attaches this view to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        costumSP = new CostumSP_(getContext());
        systemSP = new SystemSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        fileUtils = FileUtils_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        audioUtils = AudioUtils_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        beautyThinUtils = BeautyThinUtils_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        voipImageHandler = VoipImageHandler_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        fileSendManager = FileSendManager_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        // Proxy typed as ILiveActivity whose method calls are forwarded by reflection to the
        // context.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class,getContext()));
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class,getContext()));
        // Puts back the notifier saved above; if this view's notifier stayed current, views set up
        // later would register on it.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FaceRecorderView build(Context context, AttributeSet attrs) {
        FaceRecorderView_ instance = new FaceRecorderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FaceRecorderView build(Context context, AttributeSet attrs, int defStyle) {
        FaceRecorderView_ instance = new FaceRecorderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById yields null when an id is absent from the inflated layout; the checks below
        // then skip that listener instead of throwing.
        btnCancel = ((TextView) hasViews.findViewById(R.id.id_btn_video_record_cancel));
        recordWaveView = ((AudioRecordWaveView) hasViews.findViewById(R.id.record_waveview));
        sendText = ((TextView) hasViews.findViewById(R.id.id_text_video_send));
        btnStart = ((IconFontTextView) hasViews.findViewById(R.id.id_btn_video_recorder));
        tvStartDeleteRecord = ((TextView) hasViews.findViewById(R.id.tv_start_delete_record));
        wheelProgress = ((ProgressWheel) hasViews.findViewById(R.id.whellprogress));
        if (btnCancel!= null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FaceRecorderView_.this.onBtnRecordCancelClick();
                }

            });
        }
        if (wheelProgress!= null) {
            // The progress wheel, not sendText, is the control that triggers sending.
            wheelProgress.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    FaceRecorderView_.this.onBtnRecordSendClick();
                }

            });
        }
        // Called last, so afterViews sees every bound field and both listeners.
        afterViews();
    }

    public void showNeedLongPressTips() {
        // Even a call made on the UI thread is deferred to a later loop pass; posts from this
        // handler run in the order they were made.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FaceRecorderView_.super.showNeedLongPressTips();
            }

        });
    }

    public void disableParentTouch() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FaceRecorderView_.super.disableParentTouch();
            }

        });
    }

    public void enableParentTouch() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FaceRecorderView_.super.enableParentTouch();
            }

        });
    }

    /**
     * The flags are final so the Runnable can capture them; the values given at call time reach
     * the base method unchanged.
     */
    public void onVideoRecordEnd(final boolean userForce, final boolean showSendUI) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FaceRecorderView_.super.onVideoRecordEnd(userForce, showSendUI);
            }

        });
    }

    public void handleMsgRecorderNotify(final int level) {
        // Runs the base handler for the given level on a BackgroundExecutor thread, off the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FaceRecorderView_.super.handleMsgRecorderNotify(level);
                } catch (Throwable _originalThrowable) {
                    // A failure is handed to the process's default uncaught-exception handler, as
                    // if it had escaped an ordinary thread, rather than ending inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

    public void stopPreview() {
        // stopPreview and startPreview share the serial key "video_record", so BackgroundExecutor
        // runs them one after another in submission order: a start queued after a stop waits until
        // the stop has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "video_record") {


            @Override
            public void execute() {
                try {
                    FaceRecorderView_.super.stopPreview();
                } catch (Throwable _originalThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

    public void startPreview(final boolean showSend) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "video_record") {


            @Override
            public void execute() {
                try {
                    // showSend is captured when startPreview is called and passed unchanged once
                    // the serial queue reaches this task.
                    FaceRecorderView_.super.startPreview(showSend);
                } catch (Throwable _originalThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

}
