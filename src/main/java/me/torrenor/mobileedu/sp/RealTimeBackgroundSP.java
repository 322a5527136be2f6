package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Whether the camera video is shown behind the costume; on until turned off.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface RealTimeBackgroundSP {
    @DefaultBoolean(true)
    boolean enable();
}
