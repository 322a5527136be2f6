/*
 * Declares view animation and activity-launch helpers. Some methods take a callback or listener,
 * others none. The three openActivity overloads take an Intent, an Intent with int flags, or a
 * Class. openActivityFromFragment starts from a support-library Fragment instead. Some pairs, such
 * as start/stop loading and play/clear tip, are declared as counterparts.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.animation.Animator;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import me.torrenor.mobileedu.listener.AnimCallback;

public interface IAnimUtils {

    public void scaleButton(View button, AnimCallback callback);

    public boolean isShowView();

    public void openActivity(Intent intent);

    public void openActivity(Intent intent, int flags);

    /**
     * Takes a support-library Fragment, so callers must use android.support.v4 fragments, not
     * framework ones.
     */
    public void openActivityFromFragment(Fragment fragment, Intent intent, int flags);

    public void openActivity(Class<?> cls);

    /**
     * The two-argument overload below omits isAnim, so an implementation must pick that value
     * itself.
     */
    public void animFadeView(View v, boolean isAnim, boolean isVisibal);

    public void animFadeView(View v, boolean isVisibal);

    public void showOrHideView(final View view, final boolean show);

    public void startMessageLoadingAnimation(final ImageView indicator);

    public void stopMessageLoadingAnimation(final ImageView indicator);

    public void clearOneTimeTipAnimation();

    public void playOneTimeTipAnimation(View box);

    public void showEarImage(final View ear, boolean start, boolean reverse);

    /**
     * Declared without public, unlike its siblings; interface methods are implicitly public, so
     * visibility is identical.
     */
    void buttonScaleClickAnimation(View view, int duration, float scale,
                                   Animator.AnimatorListener listener);

}
