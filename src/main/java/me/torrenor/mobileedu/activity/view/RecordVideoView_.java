/*
 * Subclass that wires up RecordVideoView's dependencies. Each constructor fills the preference,
 * application and handler fields and then calls afterInject. The build factories also run
 * onFinishInflate, and loadBitmap is moved onto a background executor. init_ swaps the
 * view-changed notifier so that any registrations made during setup go to this instance's
 * notifier.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.ImageUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class RecordVideoView_
        extends RecordVideoView
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecordVideoView_(Context context) {
        super(context);
        init_();
    }

    public RecordVideoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RecordVideoView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view created in code is never inflated, so build calls onFinishInflate itself to fire the
     * one-time view-changed notification.
     */
    public static RecordVideoView build(Context context) {
        RecordVideoView_ instance = new RecordVideoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps notifyViewChanged to a single call even if onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current while the fields are set up, and the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        costumSP = new CostumSP_(getContext());
        app = MainApp_.getInstance();
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        costumeHandler = CostumHandler_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        // afterInject runs last because updateCostume reads costumSP and costumeHandler.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RecordVideoView build(Context context, AttributeSet attrs) {
        RecordVideoView_ instance = new RecordVideoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RecordVideoView build(Context context, AttributeSet attrs, int defStyleAttr) {
        RecordVideoView_ instance = new RecordVideoView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void loadBitmap(final Costume costume, final boolean failOperate) {
        // Loading runs as a background task, so callers such as onDraw return at once; any failure
        // is passed to the default uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load.costume.bitmap") {
            @Override
            public void execute() {
                try {
                    RecordVideoView_.super.loadBitmap(costume, failOperate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
