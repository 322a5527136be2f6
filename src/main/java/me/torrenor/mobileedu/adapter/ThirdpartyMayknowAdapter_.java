/*
 * Static factories create ThirdpartyMayknowAdapter instances; the one-argument form passes a null
 * view, and the constructor immediately copies the Context into the inherited field.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class ThirdpartyMayknowAdapter_
        extends ThirdpartyMayknowAdapter {

    private Context context_;
    private Object view_;

    private ThirdpartyMayknowAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ThirdpartyMayknowAdapter_ getInstance_(Context context, Object view) {
        return new ThirdpartyMayknowAdapter_(context, view);
    }

    public static ThirdpartyMayknowAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Shared by the constructor and rebind, so the inherited context always matches context_.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
