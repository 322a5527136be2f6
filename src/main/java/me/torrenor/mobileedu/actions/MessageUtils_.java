/*
 * Creates a new MessageUtils on every getInstance_ call and sets its database handler from
 * DBHandler_ using the given context.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;

public class MessageUtils_ extends MessageUtils {

    private Context context_;
    private Object view_;

    private MessageUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static MessageUtils_ getInstance_(Context context, Object view) {
        return new MessageUtils_(context, view);
    }

    public static MessageUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        dbHandler = DBHandler_.getInstance_(context_, this);
    }

    /**
     * Replaces the stored context and sets up the database handler again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
