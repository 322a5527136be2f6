/*
 * Creates a new UpdateHandler on every getInstance_ call and fills in its fields: update
 * preferences, the given context, a NetHandler wrapped by NetHandlerRetryInvocationHandler, and a
 * Device. rebind swaps in a new context and reruns init_, which replaces all of these
 * collaborators.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UpdateSP_;

public class UpdateHandler_ extends UpdateHandler {

    private Context context_;

    private Object view_;

    private UpdateHandler_(Context context, Object object) {
        context_ = context;
        view_ = object;
        init_();
    }

    public static UpdateHandler_ getInstance_(Context context, Object object) {
        return new UpdateHandler_(context, object);
    }

    public static UpdateHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        updateSp = new UpdateSP_(context_);
        context = context_;
        netHandler = NetHandler_.getInstance_(context_, this);
        // The plain handler is replaced by the proxy, so calls through netHandler pass through the
        // retry invocation handler.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        device = Device_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }


}
