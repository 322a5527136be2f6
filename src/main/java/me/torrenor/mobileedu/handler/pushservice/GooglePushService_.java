/*
 * Creates GooglePushService objects ready for use. init_ opens a PushSP_ over the given Context,
 * copies that Context into the parent's context field and builds a push handler with this service
 * as its second argument. rebind repeats all three steps for a new Context.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.sp.PushSP_;

public class GooglePushService_
    extends GooglePushService
{

    private Context context_;
    private Object view_;

    private GooglePushService_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static GooglePushService_ getInstance_(Context context, Object view) {
        return new GooglePushService_(context, view);
    }

    public static GooglePushService_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        pushSp = new PushSP_(context_);
        context = context_;
        // A new handler is created on each init_, so rebind also replaces it.
        pushHandler = PushHandler_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
