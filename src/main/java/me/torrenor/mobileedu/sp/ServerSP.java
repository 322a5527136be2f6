package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The TCP and file server lists (JSON arrays) and when they were fetched.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ServerSP {
    @DefaultString("")
    String serverTcp();

    @DefaultString("")
    String serverFile();

    @DefaultLong(0L)
    long updateTime();
}
