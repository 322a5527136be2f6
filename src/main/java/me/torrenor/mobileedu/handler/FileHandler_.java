/*
 * Creates a new FileHandler for each getInstance_ call and copies the given context into its
 * context field, which every folder lookup reads; rebind replaces that context and repeats the
 * copy.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class FileHandler_ extends FileHandler {

    private Context context_;
    private Object view_;

    private FileHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static FileHandler_ getInstance_(Context context, Object view) {
        return new FileHandler_(context, view);
    }

    public static FileHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
