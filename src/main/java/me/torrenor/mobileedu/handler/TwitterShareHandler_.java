/*
 * Concrete TwitterShareHandler built fresh on each getInstance_ call, with the given context
 * copied into its context field. rebind points the object at a new context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class TwitterShareHandler_ extends TwitterShareHandler {


    private Context context_;

    private Object view_;

    private TwitterShareHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static TwitterShareHandler_ getInstance_(Context context, Object view) {
        return new TwitterShareHandler_(context, view);
    }

    public static TwitterShareHandler_ getInstance_(Context context) {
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
