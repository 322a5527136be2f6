package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * When the main screen was last closed.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface TimestampSP {
    @DefaultLong(0L)
    long exitTime();
}
