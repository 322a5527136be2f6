/*
 * Builds a NetworkUtils through getInstance_, setting its context and obtaining its file handler
 * from the same context, with this object passed as the view.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.FileHandler_;

/**
 * A new instance on every call, holding the context as given.
 */
public class NetworkUtils_
    extends NetworkUtils
{

    private Context context_;
    private Object view_;

    private NetworkUtils_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        context = context_;
        fileHandler = FileHandler_.getInstance_(context_, this);
    }

    /**
     * Rebinding calls init_ again, so the file handler is fetched anew for the new context rather
     * than kept from the old one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static NetworkUtils_ getInstance_(Context context, Object view) {
        return new NetworkUtils_(context, view);
    }

    public static NetworkUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
