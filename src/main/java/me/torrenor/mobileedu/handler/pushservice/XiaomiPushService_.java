/*
 * Creates XiaomiPushService objects ready for use. Each getInstance_ call builds a new object
 * whose init_ opens a PushSP_ over the given Context. rebind reopens it over a new Context.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import me.torrenor.mobileedu.sp.PushSP_;

public class XiaomiPushService_
    extends XiaomiPushService
{

    private Context context_;
    private Object view_;

    private XiaomiPushService_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static XiaomiPushService_ getInstance_(Context context, Object view) {
        return new XiaomiPushService_(context, view);
    }

    public static XiaomiPushService_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // Only pushSp is set, because the parent has no context or handler field to fill.
        pushSp = new PushSP_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
