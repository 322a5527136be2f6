/*
 * Runs the app's small view animations and opens activities with a fade. Fading a view in or out,
 * showOrHideView and showEarImage all go through animFadeView. The view's own animator runs the
 * fade, and a view hidden this way ends GONE with its alpha set back to 1. Button clicks scale the
 * button through buttonScaleClickAnimation. The single one-time tip is kept in oneTimeTip, so
 * starting one or clearing it always cancels the one before. The context field serves openActivity
 * and must be set before those calls.
 */
package me.torrenor.mobileedu.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import me.torrenor.mobileedu.listener.AnimCallback;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Small view animations and activity openings with a fade.
 */
@EBean
public class AnimUtils implements IAnimUtils {

    /**
     * Durations are in milliseconds. SCALE_UP is the peak scale factor, so a 100 px button reaches
     * 120 px.
     */
    static final int FADE_DURATION = 300;
    static final int SCALE_DURATION = 150;
    static final float SCALE_UP = 1.2f;
    static final int LOADING_ROUND_DURATION = 1000;

    @RootContext
    Context context;

    /**
     * Whether the last showOrHideView showed its view.
     */
    private boolean showView;

    /**
     * The tip set now running, or null. It is cleared by cancelling or when the set ends.
     */
    private AnimatorSet oneTimeTip;

    /**
     * Grows the button by a fifth and back, then tells the callback (which may be null).
     */
    @Override
    public void scaleButton(View button, final AnimCallback callback) {
        // Uses 150 ms and factor 1.2. The callback fires from onAnimationEnd, so it also runs if
        // the set is cancelled.
        buttonScaleClickAnimation(button, SCALE_DURATION, SCALE_UP, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimEnd();
                }
            }
        });
    }

    @Override
    public boolean isShowView() {
        return showView;
    }

    @Override
    public void openActivity(Intent intent) {
        context.startActivity(intent);
        // The fade must follow startActivity, because the pending transition applies to the
        // activity just started. It takes effect only when the held context is an Activity.
        fadeTransition(context);
    }

    @Override
    public void openActivity(Intent intent, int flags) {
        intent.addFlags(flags);
        openActivity(intent);
    }

    @Override
    public void openActivityFromFragment(Fragment fragment, Intent intent, int flags) {
        intent.addFlags(flags);
        // The fragment starts the activity. Its host activity, if any, then gets the fade.
        fragment.startActivity(intent);
        fadeTransition(fragment.getActivity());
    }

    @Override
    public void openActivity(Class<?> cls) {
        openActivity(new Intent(context, cls));
    }

    private void fadeTransition(Context context) {
        // An application context or a null activity is not an Activity, so the activity opens with
        // no fade override.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the view, fading when isAnim is set.
     */
    @Override
    public void animFadeView(final View v, boolean isAnim, final boolean isVisibal) {
        if (v == null) {
            return;
        }
        // Stops any fade still running, so a new show or hide starts from the view's current alpha
        // and does not race the old one.
        v.animate().cancel();
        // Without animation the change is immediate and alpha is forced to 1, so a view left half
        // faded looks right again.
        if (!isAnim) {
            v.setAlpha(1f);
            v.setVisibility(isVisibal ? View.VISIBLE : View.GONE);
            return;
        }
        if (isVisibal) {
            // A view that is already visible fades up from its current alpha instead of jumping to
            // 0. For example, one at 0.4 goes 0.4→1.
            if (v.getVisibility() != View.VISIBLE) {
                v.setAlpha(0f);
                v.setVisibility(View.VISIBLE);
            }
            // The listener is cleared because the view's animator keeps its last listener.
            // Otherwise a listener left by an earlier hide would set the view GONE when this
            // fade-in ends.
            v.animate().alpha(1f).setDuration(FADE_DURATION).setListener(null);
        } else {
            v.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only once the fade ends. Alpha is reset to 1 so a later instant
                    // show is not left invisible.
                    v.setVisibility(View.GONE);
                    v.setAlpha(1f);
                }
            });
        }
    }

    @Override
    public void animFadeView(View v, boolean isVisibal) {
        animFadeView(v, true, isVisibal);
    }

    @Override
    public void showOrHideView(final View view, final boolean show) {
        // Records the request even when the view is null and nothing animates.
        showView = show;
        animFadeView(view, true, show);
    }

    /**
     * Turns the indicator round and round until stopMessageLoadingAnimation.
     */
    @Override
    public void startMessageLoadingAnimation(final ImageView indicator) {
        if (indicator == null) {
            return;
        }
        // Pivots at half the width and half the height, so the image turns about its centre.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(LOADING_ROUND_DURATION);
        // Repeats without end. Only stopMessageLoadingAnimation clearing the animation stops it,
        // and the indicator stays VISIBLE after that.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        indicator.setVisibility(View.VISIBLE);
        indicator.startAnimation(rotate);
    }

    @Override
    public void stopMessageLoadingAnimation(final ImageView indicator) {
        if (indicator != null) {
            indicator.clearAnimation();
        }
    }

    /**
     * Stops the tip started by playOneTimeTipAnimation and hides its box.
     */
    @Override
    public void clearOneTimeTipAnimation() {
        if (oneTimeTip != null) {
            // Cancelling runs the set's end listener, which hides the box and resets its alpha and
            // offset.
            oneTimeTip.cancel();
            oneTimeTip = null;
        }
    }

    /**
     * Shows the box, lets it bounce three times, and hides it again.
     */
    @Override
    public void playOneTimeTipAnimation(final View box) {
        // Only one tip runs at a time. The earlier set is cancelled first, and its box is hidden.
        clearOneTimeTipAnimation();
        box.setAlpha(0f);
        box.setVisibility(View.VISIBLE);
        ObjectAnimator in = ObjectAnimator.ofFloat(box, "alpha", 0f, 1f).setDuration(FADE_DURATION);
        // 8 dp upward in pixels. At density 2 that is -16 px.
        float lift = -box.getResources().getDisplayMetrics().density * 8;
        ObjectAnimator bounce = ObjectAnimator.ofFloat(box, "translationY", 0f, lift, 0f).setDuration(600);
        // Two repeats mean three bounces of 600 ms. The whole tip takes 300 + 1800 + 300 = 2400
        // ms.
        bounce.setRepeatCount(2);
        ObjectAnimator out = ObjectAnimator.ofFloat(box, "alpha", 1f, 0f).setDuration(FADE_DURATION);
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(in, bounce, out);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                box.setVisibility(View.GONE);
                box.setAlpha(1f);
                box.setTranslationY(0f);
                // Clears the field only if it still holds this set, so the end of an older set
                // cannot drop a newer one.
                if (oneTimeTip == set) {
                    oneTimeTip = null;
                }
            }
        });
        oneTimeTip = set;
        set.start();
    }

    /**
     * Shows (start) or hides the earpiece switch; reverse fades it instead of switching at once.
     */
    @Override
    public void showEarImage(final View ear, boolean start, boolean reverse) {
        // reverse becomes animFadeView's isAnim and start becomes its visibility.
        animFadeView(ear, reverse, start);
    }

    /**
     * Scales the view to scale and back within duration ms.
     */
    @Override
    public void buttonScaleClickAnimation(View view, int duration, float scale,
                                          Animator.AnimatorListener listener) {
        // A null view does nothing and the listener is never called.
        if (view == null) {
            return;
        }
        // Keyframes 1→scale→1 share the duration. With 150 ms and 1.2, the view peaks near 75 ms
        // and ends back at full size.
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        // Set on the whole set, so both axes use the same duration and stay in step.
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
