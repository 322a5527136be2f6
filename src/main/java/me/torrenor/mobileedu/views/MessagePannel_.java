package me.torrenor.mobileedu.views;

import android.content.Context;

/**
 * A new instance on every call, holding the context as given (an Activity, so the panel's views
 * get its theme).
 */
public class MessagePannel_
    extends MessagePannel
{

    private Context context_;
    private Object view_;

    private MessagePannel_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static MessagePannel_ getInstance_(Context context, Object view) {
        return new MessagePannel_(context, view);
    }

    public static MessagePannel_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
    }
}
