/*
 * Builds CountryAdapter instances by hand, storing the context and an optional root fragment and
 * copying the context into the inherited field through init_. The list stays null until init or
 * setData runs. rebind replaces the context and runs init_ again.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class CountryAdapter_ extends CountryAdapter {
    private Context context_;
    private Object rootFragment_;

    private CountryAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CountryAdapter_ getInstance_(Context context, Object rootFragment) {
        return new CountryAdapter_(context, rootFragment);
    }

    public static CountryAdapter_ getInstance_(Context context) {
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
