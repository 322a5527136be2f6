package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The CPU capacity level of the device (0 to 5) and where it came from.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PhoneSP {
    @DefaultInt(0)
    int cpuCapacity();

    /**
     * True while the level is the local estimate; false once a server reading was stored.
     */
    @DefaultBoolean(true)
    boolean local();

    @DefaultLong(0L)
    long lastUpdate();
}
