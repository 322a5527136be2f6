/*
 * Builds a new WeiboActionHandler on each getInstance_ call and sets its Weibo preferences from
 * the given context and its app from MainApp_; rebind swaps the context and sets both again.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.sp.WeiboSP_;

public class WeiboActionHandler_
    extends WeiboActionHandler {

    private Context context_;

    private Object view_;

    private WeiboActionHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static WeiboActionHandler_ getInstance_(Context context, Object view) {
        return new WeiboActionHandler_(context, view);
    }

    public static WeiboActionHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        weiboSp = new WeiboSP_(context_);
        app = MainApp_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
