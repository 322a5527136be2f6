package me.torrenor.mobileedu.util.interfaces;

import android.content.Context;

public interface ISettingGuildUtils {

    void showPermissionView();

    void showStartupView();

    void showProtectView();

    /**
     * Opens the system page where the app's permissions are granted.
     */
    void enterPermissionSetting(Context context);
}
