package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Last keyboard height in pixels seen by the send editor, and when it was stored.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface KeyboardSP {
    @DefaultInt(0)
    int height();

    @DefaultLong(0L)
    long updateTime();
}
