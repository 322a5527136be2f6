/*
 * Builds GroupsSelectAdapter with its context, animation helper and face-text helper filled in.
 * The constructor calls init_, which sets all three from the stored context. rebind swaps that
 * context and runs init_ again, so both helpers are fetched anew for it.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;

/**
 * Sets the injected fields of GroupsSelectAdapter from the context given at creation. Every call of
 * getInstance_ makes a new instance.
 */
public class GroupsSelectAdapter_
        extends GroupsSelectAdapter {

    private Context context_;
    private Object view_;

    private GroupsSelectAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static GroupsSelectAdapter_ getInstance_(Context context, Object view) {
        return new GroupsSelectAdapter_(context, view);
    }

    public static GroupsSelectAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
        animUtils = AnimUtils_.getInstance_(context_, this);
        faceUtils = FaceUtils_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
