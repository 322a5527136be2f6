package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The Weibo access token, its user id and its expiry time in ms.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface WeiboSP {
    @DefaultString("")
    String token();

    @DefaultString("")
    String userId();

    @DefaultLong(0L)
    long expireTime();
}
