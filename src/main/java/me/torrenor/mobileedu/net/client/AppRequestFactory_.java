/*
 * Wraps AppRequestFactory with the caller's Context; getInstance_ builds a new factory, and with
 * it a new pooled HttpClient, on every call.
 */
package me.torrenor.mobileedu.net.client;

import android.content.Context;

/**
 * A new instance on every call.
 */
public final class AppRequestFactory_
    extends AppRequestFactory
{

    private Context context_;

    private AppRequestFactory_(Context context) {
        context_ = context;
    }

    public static AppRequestFactory_ getInstance_(Context context) {
        return new AppRequestFactory_(context);
    }

    public void rebind(Context context) {
        context_ = context;
    }

}
