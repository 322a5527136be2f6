/*
 * Declares a stored user id and token, both empty strings by default, and an expiry time that
 * defaults to 0.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface FacebookSP {
    @DefaultString("")
    String userId();

    @DefaultString("")
    String token();

    @DefaultLong(0)
    long expireTime();
}
