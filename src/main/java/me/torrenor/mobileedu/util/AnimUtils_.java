/*
 * Creates an AnimUtils per getInstance_ call and copies the given Context into its inherited
 * context field, at construction and again on rebind.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

public class AnimUtils_
    extends AnimUtils
{

    private Context context_;
    private Object view_;

    private AnimUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; none is cached.
     */
    public static AnimUtils_ getInstance_(Context context, Object view) {
        return new AnimUtils_(context, view);
    }

    public static AnimUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
