/*
 * Creates a fresh UtilsImpl on each getInstance_ call and sets its context, ConfigHandler_ and
 * LanguageUtils_ collaborators. rebind sets a new context and reruns the same wiring.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.ConfigHandler_;

public class UtilsImpl_ extends UtilsImpl {

    private Context context_;

    private Object view_;

    private UtilsImpl_(Context context, Object object) {
        // The context is kept exactly as passed, with no switch to the application context.
        context_ = context;
        view_ = object;
        init_();
    }

    public static UtilsImpl_ getInstance_(Context context, Object object) {
        return new UtilsImpl_(context, object);
    }

    public static UtilsImpl_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
        config = ConfigHandler_.getInstance_(context_, this);
        languageUtils = LanguageUtils_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }


}
