package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The message-server status (0 offline, 2 signed in) and the time before which no new verify code may be requested.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface StatusSP {
    @DefaultInt(0)
    int status();

    @DefaultLong(0L)
    long lastSendVerify();
}
