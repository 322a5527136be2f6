/*
 * Manages the app's display language: it builds the language picker list from the "language.json"
 * asset, applies the saved or system locale to the context's resources, and records when the
 * system language changes. The saved choice lives in langSP as a language code and a country code;
 * an empty language code means "follow system", and every getter here reads that convention. The
 * picker list is marked against the saved choice first, and only then is its first entry rewritten
 * into the follow-system entry.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.MultiLanguageItem;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class LanguageUtils implements ILanguageUtils {
    @RootContext
    Context context;

    @Pref
    LangSP_ langSP;

    @Pref
    SystemSP_ systemSp;

    @Bean(FileUtils.class)
    IFile fileUtils;

    /**
     * Rebuilt from the asset on each getAllLaunguages call; nothing else in this class reads it.
     */
    private List<MultiLanguageItem> languageItems;

    @Override
    public List<MultiLanguageItem> getAllLaunguages() {
        String str = fileUtils.readAssetFileAsString("language.json");
        MultiLanguageItem[] itemArray;
        if (Utils.isNull(str)) {
            return null;
        }
        itemArray = JsonProxy.fromJson(str, MultiLanguageItem[].class);
        if (itemArray == null) {
            return null;
        }
        languageItems = new ArrayList<>();
        languageItems.addAll(Arrays.asList(itemArray));

        // Must run before updateDefaultLocale, so that the saved choice is matched against the
        // codes read from the file and not against the system codes written into the first entry.
        updateSelectedLanguage(languageItems);
        if (languageItems.size() > 0) {
            updateDefaultLocale(languageItems.get(0));
        }
        return languageItems;
    }

    @Override
    public void setContextLocale(Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        if (!config.locale.equals(locale)) {
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void initContextLocale(boolean isUpdate) {
        String selectedLang = langSP.selectedLanguage().get();
        String selectedCountry = langSP.selectedLanguageCountry().get();
        Utils.debug("initContextLocale enter : " + selectedLang + ", " + selectedCountry);
        if (Utils.isNull(selectedLang)) {
            Utils.debug("initContextLocale follow system : " + Locale.getDefault().toString());
            setContextLocale(Locale.getDefault());
            // compare the system language with the one seen last time
            if (isUpdate) {
                String lastLang = langSP.lastLanguage().get();
                String lastCountry = langSP.lastLanguageCountry().get();
                // the system language has changed
                if (!lastLang.equals(Locale.getDefault().getLanguage())) {
                    Utils.debug("initContextLocale follow system changed from : " + lastLang + ", " + lastCountry);
                    langSP.edit().localeChanged().put(true).lastLanguage().put(Locale.getDefault().getLanguage()).lastLanguageCountry().put(Locale.getDefault().getCountry()).apply();
                    systemSp.needUpdateSecretary().put(true);
                }
            }
        } else {
            setContextLocale(new Locale(selectedLang, selectedCountry));
        }
    }

    @Override
    public MultiLanguageItem getCurrentSelectedLanguage() {
        String lang = langSP.selectedLanguage().get();
        String country = langSP.selectedLanguageCountry().get();
        MultiLanguageItem item = new MultiLanguageItem(lang, country);
        // An empty saved language marks the returned item as following the system, and its codes
        // are then empty.
        item.setFollowSystem(TextUtils.isEmpty(lang));
        return item;
    }

    @Override
    public String getCurrentLanguage() {
        return (Utils.isNotNull(langSP.selectedLanguage().get()) ? langSP.selectedLanguage().get() : Locale.getDefault().getLanguage()).toLowerCase();
    }

    @Override
    public String getUrlLanguageSegment() {
        String lang = getCurrentLanguage();
        return lang.equalsIgnoreCase("zh") ? "zh" : "en";
    }

    @Override
    public String getCurrentCountry() {
        return Utils.isNotNull(langSP.selectedLanguage().get()) ? langSP.selectedLanguageCountry().get() : Locale.getDefault().getCountry();
    }

    @Override
    public boolean isFolowSystem() {
        return Utils.isNull(langSP.selectedLanguage().get());
    }

    /**
     * Turns the given entry into the follow-system option by copying the system language and
     * country into it and labelling it with the localized follow-system string.
     */
    private void updateDefaultLocale(MultiLanguageItem item) {
        Locale defaultLocale = Locale.getDefault();
        item.setLanguageCode(defaultLocale.getLanguage());
        item.setCountryCode(defaultLocale.getCountry());
        item.setDisplayName(context.getResources().getString(R.string.language_follow_system));
    }

    /**
     * Marks only the first item equal to the saved language and country; if none matches,
     * including when nothing is saved, the first item, which becomes the follow-system entry, is
     * marked instead.
     */
    private void updateSelectedLanguage(List<MultiLanguageItem> languageItems) {
        boolean selected = false;
        String lang = langSP.selectedLanguage().get();
        String country = langSP.selectedLanguageCountry().get();
        final MultiLanguageItem selectedItem = new MultiLanguageItem(lang, country);
        Iterator<MultiLanguageItem> iterator = languageItems.iterator();
        while (iterator.hasNext()) {
            MultiLanguageItem item = iterator.next();
            if (selectedItem.equals(item)) {
                item.setSelected(true);
                selected = true;
                break;
            }

        }
        if (!selected && languageItems.size() > 0) {
            languageItems.get(0).setSelected(true);
        }
    }
}
