package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * User settings: audio messages play on the loudspeaker unless turned off.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UserSettingSP {
    @DefaultBoolean(true)
    boolean isLoudSpeaker();
}
