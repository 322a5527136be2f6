/*
 * Wires ShareMoreUtils by hand: the private constructor stores the context, and init_ sets the
 * inherited context and builds each of the four share handlers through its own getInstance_,
 * passing this object as their view.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.TwitterShareHandler_;
import me.torrenor.mobileedu.handler.WeChatShareHandler_;
import me.torrenor.mobileedu.handler.WeiboShareHandler_;
import me.torrenor.mobileedu.handler.WhatsAppShareHandler_;

/**
 * A new instance on every call, holding the context as given (the chat screen's: Weibo shares
 * only from MainActivity).
 */
public class ShareMoreUtils_
    extends ShareMoreUtils
{

    private Context context_;
    private Object view_;

    private ShareMoreUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        context = context_;
        weChatShareHandler = WeChatShareHandler_.getInstance_(context_, this);
        weiboShareHandler = WeiboShareHandler_.getInstance_(context_, this);
        twitterShareHandler = TwitterShareHandler_.getInstance_(context_, this);
        whatsAppShareHandler = WhatsAppShareHandler_.getInstance_(context_, this);
    }

    /**
     * Rebinding builds four new handler instances on the new context, so handlers obtained before
     * the call keep the old one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static ShareMoreUtils_ getInstance_(Context context, Object view) {
        return new ShareMoreUtils_(context, view);
    }

    public static ShareMoreUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
