/*
 * Builds a fresh SettingClickableSpan on each getInstance_ call and gives it a SettingGuildUtils_
 * obtained with the same context. rebind replaces the context and fetches that helper again.
 */
package me.torrenor.mobileedu.listener;

import android.content.Context;

import me.torrenor.mobileedu.util.SettingGuildUtils_;

/**
 * Not a singleton: each getInstance_ builds a new span bound to the given context.
 */
public class SettingClickableSpan_
    extends SettingClickableSpan
{

    private Context context_;
    private Object rootFragment_;

    private SettingClickableSpan_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SettingClickableSpan_ getInstance_(Context context, Object rootFragment) {
        return new SettingClickableSpan_(context, rootFragment);
    }

    public static SettingClickableSpan_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        settingGuildUtils = SettingGuildUtils_.getInstance_(context_, this);
    }

    /**
     * Clicks after rebind use the helper built from the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
