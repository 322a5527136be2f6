/*
 * A video recorder view that inflates its own layout, binds its child views and click handlers,
 * and fills in its helpers, preferences and app instance. Construction runs init_(), which
 * registers this object as a view-changed listener. The first onFinishInflate inflates the layout
 * and fires the notifier, which calls onViewChanged to bind the views and then afterViews(). Some
 * UI overrides re-post their parent's work to the main thread. Preview and recorder-notify work is
 * pushed onto the background executor, with previews serialised under one key.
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

public class VideoRecorderView_
    extends VideoRecorderView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so every runnable posted below runs on the UI thread whatever
     * thread calls the override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public VideoRecorderView_(Context context) {
        super(context);
        init_();
    }

    public VideoRecorderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VideoRecorderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static VideoRecorderView build(Context context) {
        VideoRecorderView_ instance = new VideoRecorderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated into this view only on the first call, so repeated calls from
            // build() and from inflation do not add the children twice.
            inflate(getContext(), R.layout.view_video_recorder, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        costumSP = new CostumSP_(getContext());
        // Registers this view with the notifier that is current during init_, which is this view's
        // own notifier, so notifyViewChanged in onFinishInflate calls onViewChanged here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        fileUtils = FileUtils_.getInstance_(getContext(), this);
        audioUtils = AudioUtils_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        voipImageHandler = VoipImageHandler_.getInstance_(getContext(), this);
        fileSendManager = FileSendManager_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        beautyThinUtils = BeautyThinUtils_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        // liveActivity is a reflective proxy of ILiveActivity over the hosting Context, so the
        // view can call into the activity without a direct cast.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VideoRecorderView build(Context context, AttributeSet attrs) {
        VideoRecorderView_ instance = new VideoRecorderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VideoRecorderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        VideoRecorderView_ instance = new VideoRecorderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null if the layout lacks that id; the click bindings below check
        // for null, but the plain field assignments do not.
        sendText = ((TextView) hasViews.findViewById(R.id.id_text_video_send));
        btnCancel = ((TextView) hasViews.findViewById(R.id.id_btn_video_record_cancel));
        wheelProgress = ((ProgressWheel) hasViews.findViewById(R.id.whellprogress));
        recordWaveView = ((AudioRecordWaveView) hasViews.findViewById(R.id.record_waveview));
        btnStart = ((IconFontTextView) hasViews.findViewById(R.id.id_btn_video_recorder));
        tvStartDeleteRecord = ((TextView) hasViews.findViewById(R.id.tv_start_delete_record));
        if (wheelProgress != null) {
            // Tapping the progress wheel triggers the send action, not the cancel action.
            wheelProgress.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoRecorderView_.this.onBtnRecordSendClick();
                }

            });
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VideoRecorderView_.this.onBtnRecordCancelClick();
                }

            });
        }
        // afterViews runs only after all the fields above are assigned, so it can use the bound
        // children.
        afterViews();
    }

    @Override
    public void showNeedLongPressTips() {
        // Posting always defers the call, even when already on the main thread, so the parent's
        // method runs after the current UI work has finished.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoRecorderView_.super.showNeedLongPressTips();
            }

        });
    }

    @Override
    public void enableParentTouch() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoRecorderView_.super.enableParentTouch();
            }

        });
    }

    @Override
    public void disableParentTouch() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoRecorderView_.super.disableParentTouch();
            }

        });
    }

    @Override
    public void onVideoRecordEnd(final boolean first, final boolean iscancel) {
        // first and iscancel are captured as final locals so the posted runnable passes the parent
        // the same values the caller gave.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoRecorderView_.super.onVideoRecordEnd(first, iscancel);
            }

        });
    }

    @Override
    public void handleMsgRecorderNotify(final int cost) {
        // Hands the parent's notify handling to the background executor with no delay, so the
        // caller returns at once and the cost value is processed later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoRecorderView_.super.handleMsgRecorderNotify(cost);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void startPreview(final boolean front) {
        // startPreview and stopPreview share the serial key "video_record", so they run one at a
        // time in submission order; a start followed by a stop never overlaps on the camera.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "video_record") {


            @Override
            public void execute() {
                try {
                    VideoRecorderView_.super.startPreview(front);
                } catch (Throwable e) {
                    // Errors on the worker thread, such as a camera failure, go to the default
                    // uncaught-exception handler, because the caller has already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void stopPreview() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "video_record") {


            @Override
            public void execute() {
                try {
                    VideoRecorderView_.super.stopPreview();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
