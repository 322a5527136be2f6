package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * What the user entered on the register pages, restored when the start screen is rebuilt.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface RegisterInfoSP {
    @DefaultString("")
    String name();

    /**
     * -1 while no gender was picked, else the Gender ordinal.
     */
    @DefaultInt(-1)
    int gender();

    @DefaultString("")
    String avartar();

    @DefaultString("")
    String tempAvartar();

    @DefaultString("")
    String phone();

    @DefaultString("")
    String countryCode();

    @DefaultBoolean(false)
    boolean isRegister();
}
