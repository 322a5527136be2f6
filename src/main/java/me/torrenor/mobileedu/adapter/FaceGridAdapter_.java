/*
 * Subclass that creates FaceGridAdapter instances. Both getInstance_ forms call the private
 * constructor, which stores the context and copies it into the inherited root context field
 * through init_. rebind swaps in a new context the same way and does not call init, so the face
 * list and mode stay as they were.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class FaceGridAdapter_ extends FaceGridAdapter
{

    private Context context_;
    private Object view_;

    private FaceGridAdapter_(Context context, Object view)
    {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    public static FaceGridAdapter_ getInstance_(Context context, Object view)
    {
        return new FaceGridAdapter_(context, view);
    }

    public static FaceGridAdapter_ getInstance_(Context context)
    {
        return getInstance_(context, null);
    }

    private void init_()
    {
        context = context_;
    }

    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }

}
