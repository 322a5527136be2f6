/*
 * Builds a MessageSnapUtils through getInstance_, copying the given context into the inherited
 * context field and giving it a user-info store made from that same context.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.sp.UserInfoSP_;

/**
 * A new instance on every call, holding the context as given.
 */
public class MessageSnapUtils_
    extends MessageSnapUtils
{

    private Context context_;
    private Object view_;

    private MessageSnapUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        context = context_;
    }

    /**
     * Re-running init_ replaces both the context and the user-info store, so the two go on
     * referring to the same context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static MessageSnapUtils_ getInstance_(Context context, Object view) {
        return new MessageSnapUtils_(context, view);
    }

    public static MessageSnapUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
