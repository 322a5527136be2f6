package me.torrenor.mobileedu.listener;

import android.text.style.ClickableSpan;
import android.view.View;

import me.torrenor.mobileedu.util.SettingGuildUtils;
import me.torrenor.mobileedu.util.interfaces.ISettingGuildUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The text of a secretary setting tip ({"content","action","extra"}). A click opens the setting
 * guide that the action names; the action names are those of the web pages' guide bridges
 * (showPermissionView, showStartupView, showProtectView). Other actions do nothing.
 */
@EBean
public class SettingClickableSpan extends ClickableSpan {

    @Bean(SettingGuildUtils.class)
    ISettingGuildUtils settingGuildUtils;

    private String actionType;
    private String extra;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void onClick(View widget) {
        if ("showPermissionView".equals(actionType)) {
            settingGuildUtils.showPermissionView();
        } else if ("showStartupView".equals(actionType)) {
            settingGuildUtils.showStartupView();
        } else if ("showProtectView".equals(actionType)) {
            settingGuildUtils.showProtectView();
        }
    }
}
