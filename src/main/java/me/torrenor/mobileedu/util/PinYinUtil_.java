/*
 * Creates a PinYinUtil through getInstance_; the conversion needs no context, so init_ has nothing
 * to set and rebind only records the new context.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

/**
 * A new instance on every call.
 */
public class PinYinUtil_
    extends PinYinUtil
{

    private Context context_;
    private Object view_;

    private PinYinUtil_(Context context, Object view) {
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

    public static PinYinUtil_ getInstance_(Context context, Object view) {
        return new PinYinUtil_(context, view);
    }

    public static PinYinUtil_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
