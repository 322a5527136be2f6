/*
 * Creates a fresh CountryUtils on every getInstance_ call and injects its context, file helper and
 * retry-wrapped network handler. Country data still stays shared because it lives in static
 * fields. rebind swaps in a new context and injects all collaborators again.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;

public class CountryUtils_
    extends CountryUtils
{

    private Context context_;
    private Object view_;

    private CountryUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        // Injection runs inside the constructor, so a returned instance is ready to use.
        init_();
    }

    private void init_() {
        context = context_;
        fileUtils = FileUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // The network handler is wrapped in the retry proxy before the bean uses it.
        netHandler = ((INetHandler) (NetHandlerRetryInvocationHandler.newInstance(netHandler)));
    }

    /**
     * Replaces the context and recreates every injected field from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static CountryUtils_ getInstance_(Context context, Object view) {
        return new CountryUtils_(context, view);
    }

    public static CountryUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
