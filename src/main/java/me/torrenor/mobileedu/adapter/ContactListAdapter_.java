/*
 * Builds ContactListAdapter instances by hand. The private constructor stores the context and an
 * optional root fragment, and init_ fills the inherited context and animUtils fields. getInstance_
 * does not call init, so the caller must call init or setData before the list is used. rebind
 * swaps the context and runs init_ again, which also fetches animUtils again.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

import me.torrenor.mobileedu.util.AnimUtils_;

public class ContactListAdapter_ extends ContactListAdapter {
    private Context context_;
    private Object rootFragment_;

    private ContactListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ContactListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ContactListAdapter_(context, rootFragment);
    }

    public static ContactListAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
        // The adapter itself is passed as the owner of the animUtils lookup.
        animUtils = AnimUtils_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
