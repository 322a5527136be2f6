/*
 * Gives AbstractLivePreview its ImagePackage; each getInstance_ call builds a fresh object holding
 * the given context and root. rebind stores a new context and reruns init_, replacing
 * myImagePackage with one made for that context.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.util.ImagePackage_;

public class AbstractLivePreview_
    extends AbstractLivePreview
{

    private Context context_;
    private Object rootFragment_;

    private AbstractLivePreview_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AbstractLivePreview_ getInstance_(Context context, Object rootFragment) {
        return new AbstractLivePreview_(context, rootFragment);
    }

    public static AbstractLivePreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        myImagePackage = ImagePackage_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
