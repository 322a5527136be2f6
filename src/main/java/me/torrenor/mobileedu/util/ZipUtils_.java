/*
 * Builds ZipUtils instances that keep the context and an optional view passed to getInstance_.
 * rebind swaps only the context and reruns init_, which does nothing.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

/**
 * A new instance on every call.
 */
public class ZipUtils_
    extends ZipUtils
{

    private Context context_;
    /**
     * Null when built through the one-argument getInstance_; rebind leaves it unchanged.
     */
    private Object view_;

    private ZipUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static ZipUtils_ getInstance_(Context context, Object view) {
        return new ZipUtils_(context, view);
    }

    public static ZipUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
