package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The session id of the last sign-in, kept for the next device binding.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface LastSessionSP {
    @DefaultString("")
    String session();
}
