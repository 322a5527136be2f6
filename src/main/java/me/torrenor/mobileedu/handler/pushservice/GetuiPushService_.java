/*
 * Creates GetuiPushService objects ready for use. Each getInstance_ call builds a new object. Its
 * init_ step opens a PushSP_ over the given Context and copies that Context into the parent's
 * context field. rebind repeats init_ with a new Context.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import me.torrenor.mobileedu.sp.PushSP_;

public class GetuiPushService_
    extends GetuiPushService
{

    private Context context_;
    private Object view_;

    private GetuiPushService_(Context context, Object view) {
        context_ = context;
        view_ = view;
        // init_ has to run before any token call, because getToken and setToken dereference
        // pushSp.
        init_();
    }

    public static GetuiPushService_ getInstance_(Context context, Object view) {
        return new GetuiPushService_(context, view);
    }

    public static GetuiPushService_ getInstance_(Context context) {
        // A null view is passed and stored, but nothing in this class reads it.
        return getInstance_(context, null);
    }

    private void init_() {
        pushSp = new PushSP_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
