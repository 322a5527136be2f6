/*
 * Lets the user pick the app language from a list and apply it. afterViews sets up the title bar
 * and adapter, then loadCountryData fetches the languages on a background thread and updateData
 * hands them to the adapter on the UI thread. Tapping a row marks it in the adapter and enables
 * saving only when it differs from the language now applied. Saving writes the choice to the
 * language preferences, switches the locale, broadcasts the change locally and closes the page.
 */
package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.MultiLanguageAdapter;
import me.torrenor.mobileedu.bean.MultiLanguageItem;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 选择语言的页面
 */
@EActivity(R.layout.activity_select_language)
public class LanguageSelectActivity extends BaseActivity {

    @ViewById(R.id.txt_title)
    TextView mTitle;

    @ViewById(R.id.txt_title_right)
    TextView mBtnDone;

    @ViewById(R.id.relative_title_right)
    RelativeLayout mRightLayout;

    @ViewById(R.id.lv_language)
    ListView listLanguage;

    @Bean
    MultiLanguageAdapter multiLanguageAdapter;

    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;

    @Pref
    LangSP_ langSP;

    /**
     * The last tapped row that differs from the applied language. Only itemClick sets it and
     * saveSelected reads it, so saving depends on an earlier tap.
     */
    private MultiLanguageItem selectedItem;

    @AfterViews
    void afterViews() {
        mTitle.setText(R.string.contact_multi_language);
        mBtnDone.setText(R.string.menu_save);
        mBtnDone.setVisibility(View.VISIBLE);
        // Save starts disabled because nothing has been chosen yet.
        enableSaveButton(false);
        multiLanguageAdapter.init();
        listLanguage.setAdapter(multiLanguageAdapter);
        loadCountryData();
    }

    @Background
    void loadCountryData() {
        List<MultiLanguageItem> datas = languageUtils.getAllLaunguages();
        // A null result becomes an empty list, so the adapter always receives a list.
        if (datas == null)
            datas = new ArrayList<>();
        updateData(datas);
    }

    @UiThread
    void updateData(List<MultiLanguageItem> datas) {
        multiLanguageAdapter.addAll(datas);
    }

    @ItemClick(R.id.lv_language)
    void itemClick(int position) {
        MultiLanguageItem item = multiLanguageAdapter.getItem(position);
        // The tapped row is highlighted even when it matches the applied language; only the save
        // button's state depends on that check.
        multiLanguageAdapter.setSelectedItem(item);
        multiLanguageAdapter.notifyDataSetChanged();
        if (item != null && !isCurrentAppliedLanguage(item)) {
            selectedItem = item;
            enableSaveButton(true);
        } else {
            // selectedItem keeps any earlier choice here, but the disabled button keeps it from
            // being saved.
            enableSaveButton(false);
        }
    }

    @Click(2131624614)
    void changeLanguageClick() {
        saveSelected();

        // Sent after the preferences are written, so listeners that read them see the new
        // language.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("setting.update.language"));
        finish();
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private boolean isCurrentAppliedLanguage(MultiLanguageItem item) {
        // A follow-system row counts as applied whenever the applied setting also follows the
        // system, whatever the device locale is; other rows are compared with equals.
        MultiLanguageItem currentAppliedLanguage = languageUtils.getCurrentSelectedLanguage();
        return item.isFollowSystem() ? currentAppliedLanguage.isFollowSystem() : item
                .equals(currentAppliedLanguage);
    }

    private void saveSelected() {
        // Starts from the device default locale, which is used as is when following the system and
        // replaced by the item's codes otherwise.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // For example, with a device locale of en_US, following the system clears the stored
        // selection, records en and US as the last language and country, and applies Locale("en",
        // "US").
        if (selectedItem.isFollowSystem()) {
            langSP.edit().selectedLanguage().put("").selectedLanguageCountry()
                    .put("")
                    .lastLanguage().put(language)
                    .lastLanguageCountry().put(country)
                    .localeChanged()
                    .put(true)
                    .apply();
        } else {
            language = selectedItem.getLanguageCode();
            country = selectedItem.getCountryCode();
            langSP.edit().selectedLanguage().put(language)
                    .selectedLanguageCountry().put(country)
                    .lastLanguage().put(language)
                    .lastLanguageCountry().put(country)
                    .localeChanged()
                    .put(true)
                    .apply();
        }
        // The system actions and the context both get a locale built from the same final language
        // and country.
        systemActions.updateLocale(new Locale(language, country));
        languageUtils.setContextLocale(new Locale(language, country));
    }

    /**
     * Both the text and the layout around it are toggled, so the whole title-right area shows the
     * same state.
     */
    private void enableSaveButton(boolean enable) {
        mBtnDone.setEnabled(enable);
        mRightLayout.setEnabled(enable);
    }
}
