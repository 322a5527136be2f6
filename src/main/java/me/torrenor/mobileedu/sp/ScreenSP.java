/*
 * Declares the screen width and height keys, both 0 until they are first stored.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The screen size in pixels.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ScreenSP {
    /**
     * A width of 0 means no size has been recorded yet.
     */
    @DefaultInt(0)
    int width();

    @DefaultInt(0)
    int height();
}
