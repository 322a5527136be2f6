/*
 * Wraps FacePreview with dependency wiring. Each constructor runs init_, which fills eventSender,
 * cameraHandler and voipAndroidManager through their getInstance_ factories. No layout is inflated
 * here; onFinishInflate fires this view's notifier at most once before deferring to the parent.
 * The static build methods call onFinishInflate themselves, because a preview made in code is
 * never inflated from XML.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class FacePreview_
        extends FacePreview
        implements HasViews {

    /**
     * Makes the first onFinishInflate call the only one that fires the notifier, even if both
     * build and the framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FacePreview_(Context context) {
        super(context);
        init_();
    }

    public FacePreview_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FacePreview_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static FacePreview build(Context context) {
        FacePreview_ instance = new FacePreview_(context);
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
        // The notifier of this view is made current while the helpers are created, then the
        // previous one is restored, so other views under construction keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        eventSender = EventSender_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FacePreview build(Context context, AttributeSet attrs) {
        FacePreview_ instance = new FacePreview_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FacePreview build(Context context, AttributeSet attrs, int defStyleAttr) {
        FacePreview_ instance = new FacePreview_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
