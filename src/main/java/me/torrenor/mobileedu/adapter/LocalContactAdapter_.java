package me.torrenor.mobileedu.adapter;

import android.content.Context;

/**
 * Sets the injected fields of LocalContactAdapter from the context given at creation. Every call of
 * getInstance_ makes a new instance.
 */
public class LocalContactAdapter_
        extends LocalContactAdapter {

    private Context context_;
    private Object view_;

    private LocalContactAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static LocalContactAdapter_ getInstance_(Context context, Object view) {
        return new LocalContactAdapter_(context, view);
    }

    public static LocalContactAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
