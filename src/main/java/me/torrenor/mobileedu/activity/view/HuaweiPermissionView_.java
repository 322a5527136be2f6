/*
 * Subclass that builds HuaweiPermissionView. On the first onFinishInflate it inflates
 * view_huawei_permission into itself and fires its notifier. That calls onViewChanged, which binds
 * the reminder text and switch layout and then calls afterViews to set the text and start the
 * blink. build does the inflation for views made in code.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.widget.TextView;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class HuaweiPermissionView_ extends HuaweiPermissionView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HuaweiPermissionView_(Context context) {
        super(context);
        init_();
    }

    public static HuaweiPermissionView build(Context context) {
        HuaweiPermissionView_ instance = new HuaweiPermissionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_huawei_permission, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers this object with its own notifier while that notifier is current, then restores
     * the previous one, so notifyViewChanged in onFinishInflate reaches onViewChanged here.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtReminder = (TextView) hasViews.findViewById(R.id.huawei_app_list_reminder);
        switchLayout = hasViews.findViewById(R.id.huawei_switch_layout);
        // afterViews uses txtReminder and switchLayout without null checks, so it must run only
        // after both lookups above.
        afterViews();
    }
}
