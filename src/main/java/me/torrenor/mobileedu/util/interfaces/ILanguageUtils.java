/*
 * Declares language settings: list the available languages, set or initialize the context Locale,
 * and read the current language, country, selection and URL segment.
 */
package me.torrenor.mobileedu.util.interfaces;

import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.bean.MultiLanguageItem;

public interface ILanguageUtils {
    public List<MultiLanguageItem> getAllLaunguages();

    public void setContextLocale(Locale locale);

    /**
     * followSystem decides whether the system locale is used; isFolowSystem reads that choice
     * back.
     */
    public void initContextLocale(boolean followSystem);

    public boolean isFolowSystem();

    public String getCurrentLanguage();

    public String getCurrentCountry();

    public MultiLanguageItem getCurrentSelectedLanguage();

    public String getUrlLanguageSegment();

}
