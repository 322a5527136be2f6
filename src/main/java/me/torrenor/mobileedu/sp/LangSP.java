package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The language the user picked (empty = follow the system) and the system locale last seen.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface LangSP {
    /**
     * Empty while the app follows the system language.
     */
    @DefaultString("")
    String selectedLanguage();

    @DefaultString("")
    String selectedLanguageCountry();

    @DefaultString("")
    String lastLanguage();

    @DefaultString("")
    String lastLanguageCountry();

    /**
     * Set when the locale changed and the server has not been told yet.
     */
    @DefaultBoolean(false)
    boolean localeChanged();
}
