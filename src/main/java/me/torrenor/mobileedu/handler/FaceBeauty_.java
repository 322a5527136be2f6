/*
 * Creates FaceBeauty objects that hold a context and an optional fragment. Each getInstance_ call
 * builds a new instance, and rebind swaps in another context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class FaceBeauty_ extends FaceBeauty {

    private Context context_;
    private Object rootFragment_;

    private FaceBeauty_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FaceBeauty_ getInstance_(Context context, Object rootFragment) {
        return new FaceBeauty_(context, rootFragment);
    }

    /**
     * Has nothing to initialise, so rebind in effect only replaces the stored context.
     */
    private void init_() {
    }

    public static FaceBeauty_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
