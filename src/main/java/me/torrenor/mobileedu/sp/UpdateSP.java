package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The media config from the server, and the app-update check state.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UpdateSP {
    @DefaultString("")
    String config();

    @DefaultString("")
    String configVersion();

    @DefaultLong(0L)
    long lastUpdateTime();

    /**
     * 2 means the user chose to skip the stored version.
     */
    @DefaultInt(0)
    int option();

    @DefaultString("")
    String version();
}
