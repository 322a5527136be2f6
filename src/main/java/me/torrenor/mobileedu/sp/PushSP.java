/*
 * Declares one string key for each push service.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The push token of each push service.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PushSP {
    /**
     * Each key reads empty until that service's token is stored.
     */
    @DefaultString("")
    String getui();

    @DefaultString("")
    String google();

    @DefaultString("")
    String huawei();

    @DefaultString("")
    String xiaomi();
}
