package me.torrenor.mobileedu.activity.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Guide page for Huawei phones: shows where to turn on this app's notification permission. The
 * reminder names the list to open, and the switch blinks until the view leaves the window.
 */
@EViewGroup(R.layout.view_huawei_permission)
public class HuaweiPermissionView extends RelativeLayout {

    @ViewById(R.id.huawei_app_list_reminder)
    TextView txtReminder;
    @ViewById(R.id.huawei_switch_layout)
    View switchLayout;

    private ObjectAnimator blinkAnimator;

    public HuaweiPermissionView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        txtReminder.setText(getResources().getString(R.string.huawei_permission_guide,
                getResources().getString(R.string.app_name)));
        blinkAnimator = ObjectAnimator.ofFloat(switchLayout, View.ALPHA, 0.3f, 1f);
        blinkAnimator.setDuration(600);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }
}
