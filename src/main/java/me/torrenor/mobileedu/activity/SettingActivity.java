/*
 * Hosts SettingFragment_ under the settings title and closes on back, on a local language-change
 * broadcast or on a logout event. onResume asks the fragment to refresh nickname and ID once it
 * has been placed, and logout finishes with result code 101 so the caller can react.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentTransaction;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.fragment.SettingFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * 设置页面
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    private SettingFragment_ settingFragment;

    /**
     * Guards onResume so it calls into the fragment only after addSettingFragment has run.
     */
    private boolean isFragmentShow = false;

    @AfterViews
    void afterViews() {
        setTitleText(R.string.title_setting);
        addSettingFragment();
    }

    private void addSettingFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (settingFragment == null) {
            settingFragment = new SettingFragment_();
        }
        // Replace keeps at most this one fragment in the container.
        ft.replace(R.id.frame_container, settingFragment).commitAllowingStateLoss();
        isFragmentShow = true;
    }

    @Click(R.id.btn_action_back)
    void titleBackClick() {
        handleBackpress();
    }

    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    private void handleBackpress() {
        finish();
    }

    @ViewInterfaceMethod
    public void onEventLogout() {
        // 101 is the result code the caller receives for a logout.
        setResult(101);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFragmentShow && settingFragment != null) {
            settingFragment.updateNicknamcId();
        }
    }

    @Receiver(actions = "setting.update.language", local = true)
    void onLanguageChange() {
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
