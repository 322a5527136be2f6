package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Whether a phone (system) call is going on.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SystemCallingSP {
    @DefaultBoolean(false)
    boolean isSystemCallling();
}
