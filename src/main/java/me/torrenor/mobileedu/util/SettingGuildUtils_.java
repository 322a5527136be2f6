/*
 * Fills SettingGuildUtils' context field without an injection step: getInstance_ passes the
 * context to the private constructor, which keeps it in context_ and copies it into the inherited
 * field through init_.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

/**
 * A new instance on every call, holding the context as given.
 */
public class SettingGuildUtils_
    extends SettingGuildUtils
{

    private Context context_;
    private Object view_;

    private SettingGuildUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        context = context_;
    }

    /**
     * Points later showGuide calls at the new context; the stored view is left as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static SettingGuildUtils_ getInstance_(Context context, Object view) {
        return new SettingGuildUtils_(context, view);
    }

    public static SettingGuildUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
