/*
 * Interpolator whose getInterpolation returns 0 for every input value.
 */
package me.torrenor.mobileedu.bean;

import android.view.animation.Interpolator;

public class MyDecelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return 0;
    }
}
