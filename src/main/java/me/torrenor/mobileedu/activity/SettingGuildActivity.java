/*
 * Shows one of three guide views in view_container, picked from the manufacture and page_type
 * extras, and closes when the background is tapped. Manufacturer matching is case-insensitive, and
 * an unknown or missing manufacturer finishes the activity at once without adding a view.
 */
package me.torrenor.mobileedu.activity;

import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.HuaweiPermissionView;
import me.torrenor.mobileedu.activity.view.HuaweiPermissionView_;
import me.torrenor.mobileedu.activity.view.HuaweiStartUpView;
import me.torrenor.mobileedu.activity.view.HuaweiStartUpView_;
import me.torrenor.mobileedu.activity.view.SamSungPermissionView;
import me.torrenor.mobileedu.activity.view.SamSungPermissionView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_guild)
public class SettingGuildActivity extends BaseActivity {

    @Extra("manufacture")
    String manufacture;
    @Extra("os_version")
    String osVersion;
    /**
     * Read only for the first manufacturer: 1 picks the startup view, any other value the
     * permission view.
     */
    @Extra("page_type")
    int pageType;
    @ViewById(R.id.view_container)
    RelativeLayout viewContainer;
    HuaweiPermissionView huaweiPermissionView;
    HuaweiStartUpView huaweiStartUpView;
    SamSungPermissionView samSungPermissionView;

    @AfterViews
    void afterViews() {
        showView();

    }

    private void showView() {
        // Calling equalsIgnoreCase on the literal means a null manufacture falls through to finish
        // instead of throwing.
        if ("huawei".equalsIgnoreCase(manufacture)) {
            //ROM是华为时且页面类型定义为1，则显示华为自启动的那个页面，否则显示华为权限开启页面
            if (pageType == 1) {
                showHuaweiStartupView();
            } else {
                showHuaweiPermissoinView();
            }
        } else if ("samsung".equalsIgnoreCase(manufacture)) {
            showSamsungProtectView();
        } else {
            finish();
        }
    }

    private void showSamsungProtectView() {
        // Each guide view is built with the application context rather than the activity and added
        // to the container.
        samSungPermissionView = SamSungPermissionView_.build(getApplicationContext());
        viewContainer.addView(samSungPermissionView);
    }

    private void showHuaweiStartupView() {
        huaweiStartUpView = HuaweiStartUpView_.build(getApplicationContext());
        viewContainer.addView(huaweiStartUpView);
    }

    private void showHuaweiPermissoinView() {
        huaweiPermissionView = HuaweiPermissionView_.build(getApplicationContext());
        viewContainer.addView(huaweiPermissionView);
    }

    @Click(R.id.background)
    void backgroundClick() {
        finish();
        // Plays a fade-out on exit with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

}
