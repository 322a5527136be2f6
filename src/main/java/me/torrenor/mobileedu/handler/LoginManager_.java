/*
 * Builds a fresh LoginManager for each request and fills both login handlers from the Context it
 * was given.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class LoginManager_
    extends LoginManager
{

    private Context context_;
    private Object object_;

    private LoginManager_(Context context, Object object) {
        // Stores the caller's Context itself, not its application context.
        context_ = context;
        object_ = object;
        init_();
    }

    public static LoginManager_ getInstance_(Context context, Object object) {
        LoginManager_ instance_ = new LoginManager_(context, object);
        return instance_;
    }

    public static LoginManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        facebookActionHandler = FacebookActionHandler_.getInstance_(context_, this);
        wechatLoginHandler = WeChatLoginActionHandler_.getInstance_(context_, this);
    }

    /**
     * Swaps in a new Context and fetches both handlers again with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
