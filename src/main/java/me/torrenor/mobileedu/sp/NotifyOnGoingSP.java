package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Whether the ongoing notification should be shown while the app is in the background.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface NotifyOnGoingSP {
    @DefaultBoolean(false)
    boolean showNotify();
}
