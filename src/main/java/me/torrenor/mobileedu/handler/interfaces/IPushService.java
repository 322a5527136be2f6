/*
 * Declares a named push service holding a token, started, stopped and asked for tokens through a
 * Context.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.content.Context;

public interface IPushService {

    String getToken();

    void setToken(String token);

    String getName();

    void startService(Context context);

    void stopService(Context context);

    void requestToken(Context context);

}
