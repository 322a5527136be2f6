/*
 * Declares a single flag kept in its own preference file, false until first written.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Flags that outlive a sign-out.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UniversalSP {
    @DefaultBoolean(false)
    boolean hasLogoinSuccess();
}
