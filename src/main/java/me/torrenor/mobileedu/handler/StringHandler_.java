/*
 * Creates a new StringHandler on each getInstance_ call. StringHandler has no injected fields, so
 * init_ is empty and rebind only replaces the stored context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class StringHandler_ extends StringHandler {

    private Context context_;
    private Object view_;

    private StringHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static StringHandler_ getInstance_(Context context, Object view) {
        return new StringHandler_(context, view);
    }

    public static StringHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
