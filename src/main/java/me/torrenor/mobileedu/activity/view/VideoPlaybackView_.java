/*
 * A custom video playback view that, once constructed, gets its helper objects filled in and then
 * runs the parent's init(). Every constructor runs init_() first. The build factories, or layout
 * inflation, then call onFinishInflate, which fires the view-changed notification once. Bitmap
 * loading for a costume is moved off the calling thread onto the background executor.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.IconFontHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.ImageUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class VideoPlaybackView_
    extends VideoPlaybackView
    implements HasViews
{

    /**
     * Guards onFinishInflate so the notifier fires only on the first call, even though build()
     * calls it directly and inflation may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VideoPlaybackView_(Context context) {
        super(context);
        init_();
    }

    public VideoPlaybackView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VideoPlaybackView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Builds the view in code rather than from XML and calls onFinishInflate by hand, so callers
     * get the same one-time notification an inflated view would get.
     */
    public static VideoPlaybackView build(Context context) {
        VideoPlaybackView_ instance = new VideoPlaybackView_(context);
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
        // Makes this view's notifier the current one while the helpers are fetched, so anything
        // they register attaches here; the previous notifier is restored below so other views are
        // not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        iconFontHandler = IconFontHandler_.getInstance_(getContext(), this);
        costumHandler = CostumHandler_.getInstance_(getContext(), this);
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        costumeAction = CostumeActions_.getInstance_(getContext(), this);
        // The parent's init() runs only after every helper field above is set, so it can use them
        // without null checks.
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VideoPlaybackView build(Context context, AttributeSet attrs) {
        VideoPlaybackView_ instance = new VideoPlaybackView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VideoPlaybackView build(Context context, AttributeSet attrs, int defStyleAttr) {
        VideoPlaybackView_ instance = new VideoPlaybackView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void loadBitmap(final Costume costume, final boolean failOperate) {
        // Runs the parent's loadBitmap on the background executor with no delay. All calls share
        // the serial key "load.costume.bitmap", so several loads run one after another rather than
        // in parallel, and this method returns before the bitmap is ready.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load.costume.bitmap") {


            @Override
            public void execute() {
                try {
                    VideoPlaybackView_.super.loadBitmap(costume, failOperate);
                } catch (Throwable e) {
                    // The task runs off the caller's thread, so a failure cannot reach the caller;
                    // it is handed to the default uncaught-exception handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
