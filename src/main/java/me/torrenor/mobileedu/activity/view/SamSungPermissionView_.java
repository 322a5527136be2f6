/*
 * Inflates view_samsung_protect into SamSungPermissionView exactly once. This view has no beans or
 * bound views, so nothing is run after inflation.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class SamSungPermissionView_ extends SamSungPermissionView implements HasViews {

    /**
     * Keeps onFinishInflate from inflating again when it is called a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SamSungPermissionView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself, since a view made in code gets no such call from the
     * framework.
     */
    public static SamSungPermissionView build(Context context) {
        SamSungPermissionView_ instance = new SamSungPermissionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_samsung_protect, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is put back straight away with nothing registered in between, because this
        // view has no beans to wire.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
}
