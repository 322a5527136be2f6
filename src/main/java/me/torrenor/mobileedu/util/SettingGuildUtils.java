package me.torrenor.mobileedu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import me.torrenor.mobileedu.activity.SettingGuildActivity_;
import me.torrenor.mobileedu.util.interfaces.ISettingGuildUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Opens the guide that shows, for the phone's maker, how to give the app its permissions, let it
 * start by itself, or keep it running (SettingGuildActivity; makers without a guide close it at
 * once).
 */
@EBean
public class SettingGuildUtils implements ISettingGuildUtils {

    /**
     * SettingGuildActivity's page_type: the permission page, the auto-start page (Huawei) and the
     * keep-running page (Samsung).
     */
    static final int PAGE_PERMISSION = 0;
    static final int PAGE_STARTUP = 1;
    static final int PAGE_PROTECT = 2;

    @RootContext
    Context context;

    @Override
    public void showPermissionView() {
        showGuide(context, PAGE_PERMISSION);
    }

    @Override
    public void showStartupView() {
        showGuide(context, PAGE_STARTUP);
    }

    @Override
    public void showProtectView() {
        showGuide(context, PAGE_PROTECT);
    }

    /**
     * The system's page of this app (where permissions are granted), with the maker's guide over
     * it.
     */
    @Override
    public void enterPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Utils.debug("enterPermissionSetting no settings page");
        }
        showGuide(context, PAGE_PERMISSION);
    }

    private void showGuide(Context context, int pageType) {
        Intent intent = new Intent(context, SettingGuildActivity_.class);
        intent.putExtra("manufacture", Build.MANUFACTURER);
        intent.putExtra("os_version", Utils.getSubVersion());
        intent.putExtra("page_type", pageType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
