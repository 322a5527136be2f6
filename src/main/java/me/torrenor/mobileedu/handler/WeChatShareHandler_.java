/*
 * Builds a new WeChatShareHandler on each getInstance_ call and sets its root context and image
 * utilities from the given context; rebind swaps the context and sets both again.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.util.ImageUtils_;

public class WeChatShareHandler_
    extends WeChatShareHandler {

    private Context context_;

    private Object view_;

    private WeChatShareHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static WeChatShareHandler_ getInstance_(Context context, Object view) {
        return new WeChatShareHandler_(context, view);
    }

    public static WeChatShareHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
        imageUtils = ImageUtils_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
