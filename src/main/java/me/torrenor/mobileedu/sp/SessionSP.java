package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The session id of the signed-in user; empty when signed out.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SessionSP {
    @DefaultString("")
    String session();
}
