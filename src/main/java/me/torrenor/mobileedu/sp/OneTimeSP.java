package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * One-time flags. No field is read or written yet.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface OneTimeSP {
}
