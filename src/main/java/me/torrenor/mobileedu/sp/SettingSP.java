/*
 * Declares two time keys, each 0 until its task first stores a time.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Times of the periodic uploads and checks.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SettingSP {
    /**
     * A value of 0 means no upload time has been stored.
     */
    @DefaultLong(0L)
    long analyticsDatasUploadTime();

    @DefaultLong(0L)
    long checkMayKnowFriendTime();
}
