/*
 * Builds ThirdpartyAdapter instances via getInstance_, storing the given Context and copying it
 * into the inherited context field.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class ThirdpartyAdapter_
        extends ThirdpartyAdapter {

    private Context context_;
    private Object view_;

    private ThirdpartyAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ThirdpartyAdapter_ getInstance_(Context context, Object view) {
        return new ThirdpartyAdapter_(context, view);
    }

    public static ThirdpartyAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the stored Context and reapplies it to the inherited field through init_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
