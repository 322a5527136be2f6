/*
 * Builds a new WeChatLoginActionHandler on each getInstance_ call and fills its injected fields
 * from the given context: the WeChat preferences, the root context, the network handler and the
 * event sender.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.WeChatInfoSp_;

public class WeChatLoginActionHandler_
    extends WeChatLoginActionHandler {

    private Context context_;

    private Object view_;

    private WeChatLoginActionHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static WeChatLoginActionHandler_ getInstance_(Context context, Object view) {
        return new WeChatLoginActionHandler_(context, view);
    }

    public static WeChatLoginActionHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        weChatInfoSp = new WeChatInfoSp_(context_);
        context = context_;
        netHandler = NetHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        // Runs after every field is set so the hook sees them all.
        afterInject();
    }

    /**
     * Swaps in the new context and reruns init_, so every field is rebuilt from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
