/*
 * Builds DialogListAdapter instances by hand. The private constructor stores the context and an
 * optional root fragment, and init_ copies the context into the inherited context field.
 * getInstance_ with one argument passes a null fragment. rebind replaces the stored context and
 * runs init_ again.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class DialogListAdapter_
    extends DialogListAdapter
{
    private Context context_;
    private Object rootFragment_;

    private DialogListAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DialogListAdapter_ getInstance_(Context context, Object rootFragment) {
        return new DialogListAdapter_(context, rootFragment);
    }

    public static DialogListAdapter_ getInstance_(Context context) {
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
