/*
 * Declares the latitude, longitude and address keys that LocationSP_ reads and writes.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The last known position and its address.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface LocationSP {
    /**
     * An unset position reads as 0,0.
     */
    @DefaultFloat(0f)
    float lat();

    @DefaultFloat(0f)
    float lon();

    @DefaultString("")
    String address();
}
