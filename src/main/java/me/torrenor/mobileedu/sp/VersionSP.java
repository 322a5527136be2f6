package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The app version last reported to the server; empty name before the first run.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface VersionSP {
    @DefaultInt(0)
    int versionCode();

    @DefaultString("")
    String versionName();
}
