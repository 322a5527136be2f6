/*
 * Builds a new BadgeHandler on each call and sets its context field from the one passed in; the
 * launcher choice in BadgeHandler still waits for the first update.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class BadgeHandler_ extends BadgeHandler {

    private Context context_;
    private Object view_;

    private BadgeHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static BadgeHandler_ getInstance_(Context context, Object view) {
        return new BadgeHandler_(context, view);
    }

    public static BadgeHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Points the handler at a new context; a launcher badge that was already chosen is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
