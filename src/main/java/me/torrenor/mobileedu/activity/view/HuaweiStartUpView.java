/*
 * Builds a three-step AnimatorSet and starts it; the set's end listener builds and starts a fresh
 * set, so the guide loops. guideAnimator always holds the set now playing, so onDetachedFromWindow
 * can cancel it. Both the cancel flag and the attachment check in the listener end the loop. All
 * three views must be bound before afterViews runs.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Guide page for Huawei phones: shows where to allow this app to start on its own. The mock app
 * list scrolls up to the app's row, then the row's switch turns on; the guide repeats until the
 * view leaves the window.
 */
@EViewGroup(R.layout.view_huawei_startup)
public class HuaweiStartUpView extends RelativeLayout {

    @ViewById(R.id.huawei_app_layout)
    View appListLayout;
    @ViewById(R.id.torrenor_app_layout)
    View appRow;
    @ViewById(R.id.huawei_switch_layout)
    View switchLayout;

    private AnimatorSet guideAnimator;

    public HuaweiStartUpView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        playGuide();
    }

    private void playGuide() {
        // Scroll distance in pixels from a dimension resource; the list moves from 0 up to
        // -scroll.
        float scroll = getResources().getDimensionPixelSize(R.dimen.huawei_finger_scroll_h);
        // Hides the switch before the start delay, so it stays invisible during the 500 ms wait
        // and the scroll on every loop, until switchAnim fades it in last.
        switchLayout.setAlpha(0f);
        ObjectAnimator scrollAnim = ObjectAnimator.ofFloat(appListLayout, View.TRANSLATION_Y, 0f, -scroll);
        scrollAnim.setDuration(800);
        ObjectAnimator rowAnim = ObjectAnimator.ofFloat(appRow, View.ALPHA, 0.4f, 1f);
        rowAnim.setDuration(300);
        ObjectAnimator switchAnim = ObjectAnimator.ofFloat(switchLayout, View.ALPHA, 0f, 1f);
        switchAnim.setDuration(400);
        guideAnimator = new AnimatorSet();
        // The steps take 800 + 300 + 400 = 1500 ms; with the 500 ms delay, each loop lasts about
        // 2000 ms.
        guideAnimator.playSequentially(scrollAnim, rowAnim, switchAnim);
        guideAnimator.setStartDelay(500);
        guideAnimator.addListener(new AnimatorListenerAdapter() {
            // Each playGuide call makes a new listener, so this flag belongs to one set. An
            // AnimatorSet that is cancelled also reports its end, and the flag keeps that end from
            // starting a new loop.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && isAttachedToWindow()) {
                    // The scroll animator sets its start value only once it begins, after the
                    // delay; without this reset the list would stay scrolled up through the next
                    // 500 ms wait.
                    appListLayout.setTranslationY(0f);
                    playGuide();
                }
            }
        });
        guideAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (guideAnimator != null) {
            guideAnimator.cancel();
            // Dropping the reference keeps the cancelled set from being held by the view.
            guideAnimator = null;
        }
    }
}
