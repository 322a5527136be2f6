/*
 * Factory subclass creating ViewPagerAdapter instances that records the Context and view it was
 * given but pushes neither into the parent class.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class ViewPagerAdapter_
        extends ViewPagerAdapter {

    private Context context_;
    private Object view_;

    private ViewPagerAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ViewPagerAdapter_ getInstance_(Context context, Object view) {
        return new ViewPagerAdapter_(context, view);
    }

    public static ViewPagerAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Empty, so rebind only changes context_ and the parent sees no new Context.
     */
    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
