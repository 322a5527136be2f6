/*
 * Builds CameraPreviewContainerView for use in code or XML. Each constructor injects the
 * preferences, event sender and costume handler. onFinishInflate fires the view-changed
 * notification once, then runs the parent's own handling. No layout resource is inflated here. The
 * build methods construct the view and finish inflation in one step for views made in code.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.sp.CostumSP_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CameraPreviewContainerView_
    extends CameraPreviewContainerView
    implements HasViews
{

    /**
     * Keeps a second onFinishInflate call, for example from build and then from the framework,
     * from notifying twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CameraPreviewContainerView_(Context context) {
        super(context);
        init_();
    }

    public CameraPreviewContainerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CameraPreviewContainerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static CameraPreviewContainerView build(Context context) {
        CameraPreviewContainerView_ instance = new CameraPreviewContainerView_(context);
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
        // The static notifier is swapped for this instance's own while the beans are created, so
        // they attach to this view. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Each view gets its own preferences wrapper.
        costumSp = new CostumSP_(getContext());
        eventSender = EventSender_.getInstance_(getContext(), this);
        costumHandler = CostumHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CameraPreviewContainerView build(Context context, AttributeSet attrs) {
        CameraPreviewContainerView_ instance = new CameraPreviewContainerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CameraPreviewContainerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CameraPreviewContainerView_ instance = new CameraPreviewContainerView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }
}
