/*
 * Subclass of BeautyAdjustSmooth that fills faceBeautySp and cameraHandler from a Context.
 * getInstance_ creates a fresh instance on every call. rebind swaps the context and rebuilds both
 * fields.
 */
package me.torrenor.mobileedu.bean;

import android.content.Context;

import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

public class BeautyAdjustSmooth_ extends BeautyAdjustSmooth {

    private Context context_;
    private Object rootFragment_;

    private BeautyAdjustSmooth_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BeautyAdjustSmooth_ getInstance_(Context context, Object rootFragment) {
        return new BeautyAdjustSmooth_(context, rootFragment);
    }

    /**
     * Same as the two-argument form with a null root.
     */
    public static BeautyAdjustSmooth_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        // This instance goes to the camera handler as its root object.
        cameraHandler = CameraHandler_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
