/*
 * Factory subclass of TemplateListAdapter that supplies the Context the adapter inflates rows
 * with, set at construction and replaceable through rebind.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class TemplateListAdapter_
        extends TemplateListAdapter {

    private Context context_;
    private Object view_;

    private TemplateListAdapter_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static TemplateListAdapter_ getInstance_(Context context, Object view) {
        return new TemplateListAdapter_(context, view);
    }

    public static TemplateListAdapter_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Fills the inherited context field; onCreateViewHolder reads it, so it must be set before
     * rows are created.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
