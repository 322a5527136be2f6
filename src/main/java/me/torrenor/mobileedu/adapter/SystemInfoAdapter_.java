/*
 * Subclass that creates SystemInfoAdapter instances through static factories and keeps the
 * inherited context field pointing at the supplied Context, including after rebind.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class SystemInfoAdapter_
        extends SystemInfoAdapter {

    private Context context_;
    private Object view_;

    private SystemInfoAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static SystemInfoAdapter_ getInstance_(Context context, Object view) {
        return new SystemInfoAdapter_(context, view);
    }

    public static SystemInfoAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Copies context_ into the inherited field; rebind reruns it so both stay equal.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
