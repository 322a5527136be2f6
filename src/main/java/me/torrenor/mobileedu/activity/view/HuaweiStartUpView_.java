/*
 * Subclass that builds HuaweiStartUpView. On the first onFinishInflate it inflates
 * view_huawei_startup into itself and fires its notifier. That calls onViewChanged, which binds
 * the list, row and switch views and then calls afterViews, which starts the guide loop. build
 * gives code-created views that same inflation.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class HuaweiStartUpView_ extends HuaweiStartUpView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HuaweiStartUpView_(Context context) {
        super(context);
        init_();
    }

    public static HuaweiStartUpView build(Context context) {
        HuaweiStartUpView_ instance = new HuaweiStartUpView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_huawei_startup, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        appListLayout = hasViews.findViewById(R.id.huawei_app_layout);
        appRow = hasViews.findViewById(R.id.torrenor_app_layout);
        switchLayout = hasViews.findViewById(R.id.huawei_switch_layout);
        // The guide starts here, during onFinishInflate and before the view is attached to a
        // window; only the loop's restart checks isAttachedToWindow.
        afterViews();
    }
}
