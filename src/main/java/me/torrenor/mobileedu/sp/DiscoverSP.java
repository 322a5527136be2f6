/*
 * Declares two stored values: whether discover is shown, default false, and a check time, default
 * 0.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface DiscoverSP {

    @DefaultBoolean(false)
    boolean showDiscover();

    @DefaultLong(0)
    long showDiscoverCheckTime();
}
