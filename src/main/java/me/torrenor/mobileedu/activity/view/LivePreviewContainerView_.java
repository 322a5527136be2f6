/*
 * Builds LivePreviewContainerView in a fixed order. The constructor fills the beans, then build or
 * the layout inflater calls onFinishInflate. That call inflates the layout once and fires
 * onViewChanged, which binds the container view and runs afterViews last. So afterViews can rely
 * on both the beans and the container being set.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.IPreviewActivity;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.util.AudioUtils_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates layout_live_preview_container into LivePreviewContainerView, fills its beans and the
 * two activity interfaces, binds the surface container, then runs afterViews; asyncSwitchLive runs
 * on the serial background queue "asyncSwitchLive".
 */
public class LivePreviewContainerView_ extends LivePreviewContainerView implements HasViews, OnViewChangedListener {

    /**
     * onFinishInflate can be called twice, once by build and once more when the view comes from
     * XML; this flag keeps the layout from being inflated twice.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Collects the listeners registered while init_ runs and tells them once the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LivePreviewContainerView_(Context context) {
        super(context);
        init_();
    }

    public LivePreviewContainerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LivePreviewContainerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Each build overload calls onFinishInflate itself, because a view made in code gets no such
     * call from the framework.
     */
    public static LivePreviewContainerView build(Context context) {
        LivePreviewContainerView_ instance = new LivePreviewContainerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LivePreviewContainerView build(Context context, AttributeSet attrs) {
        LivePreviewContainerView_ instance = new LivePreviewContainerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LivePreviewContainerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LivePreviewContainerView_ instance = new LivePreviewContainerView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_live_preview_container, this);
            // Calls onViewChanged on this view and on any bean that registered during init_, after
            // the child views exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after the binding, so the superclass sees the view already fully set up.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one while the beans are created, so that their
        // view listeners attach here. The earlier notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        config = ConfigHandler_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        audioUtils = AudioUtils_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        toastUtils = ToastUtils_.getInstance_(getContext(), this);
        // The two activity interfaces are proxies over the context, so their calls go to the
        // hosting activity.
        liveActivity = ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        previewActivity = ReflectInterfaceProxy.newInstance(IPreviewActivity.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        surfaceViewContainer = (FrameLayout) hasViews.findViewById(R.id.live_surface_view_container);
        // Runs only after surfaceViewContainer is bound, so afterViews can use it.
        afterViews();
    }

    @Override
    public void asyncSwitchLive() {
        // Tasks with the serial "asyncSwitchLive" run one at a time in the order they were sent,
        // so switches never overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "asyncSwitchLive") {
            @Override
            public void execute() {
                try {
                    LivePreviewContainerView_.super.asyncSwitchLive();
                } catch (Throwable e) {
                    // An error would otherwise be lost on the executor thread; it goes to the
                    // default uncaught-exception handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
