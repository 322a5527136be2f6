/*
 * Declares the CostumSP preference keys with their defaults: project string "zhi", two background
 * codes "01", an enabled flag true, and three ints that start at 0.
 */
package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface CostumSP {
    @DefaultString("zhi")
    String dbProject();

    @DefaultString("01")
    String background();

    @DefaultString("01")
    String customBackground();

    @DefaultBoolean(true)
    boolean enable();

    @DefaultInt(0)
    int version();

    @DefaultInt(0)
    int currentAvatarIndex();

    @DefaultInt(0)
    int currentBackgroundIndex();
}
