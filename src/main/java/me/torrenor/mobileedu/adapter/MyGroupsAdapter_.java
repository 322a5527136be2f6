package me.torrenor.mobileedu.adapter;

import android.content.Context;

/**
 * Sets the injected fields of MyGroupsAdapter from the context given at creation. Every call of
 * getInstance_ makes a new instance.
 */
public class MyGroupsAdapter_
        extends MyGroupsAdapter {

    private Context context_;
    private Object view_;

    private MyGroupsAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static MyGroupsAdapter_ getInstance_(Context context, Object view) {
        return new MyGroupsAdapter_(context, view);
    }

    public static MyGroupsAdapter_ getInstance_(Context context) {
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
