/*
 * Creates a fresh BeautyThinUtils on each getInstance_ call and backs it with preferences read
 * through the given context.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.sp.FaceBeautySP_;

public class BeautyThinUtils_
    extends BeautyThinUtils
{

    private Context context_;
    private Object rootFragment_;

    /**
     * Wiring runs in the constructor, so the instance is ready when it is returned.
     */
    private BeautyThinUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BeautyThinUtils_ getInstance_(Context context, Object rootFragment) {
        return new BeautyThinUtils_(context, rootFragment);
    }

    public static BeautyThinUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
    }

    /**
     * Replaces the context and rebuilds the preferences object against it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
