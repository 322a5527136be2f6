/*
 * Subclass of BeautyAdjustBright that fills its injected fields from a Context. Each getInstance_
 * call builds a new instance, whose constructor stores the context and root before init_ runs.
 * rebind swaps the context and reruns init_.
 */
package me.torrenor.mobileedu.bean;

import android.content.Context;

import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

public class BeautyAdjustBright_ extends BeautyAdjustBright {

    private Context context_;
    private Object rootFragment_;

    private BeautyAdjustBright_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BeautyAdjustBright_ getInstance_(Context context, Object rootFragment) {
        return new BeautyAdjustBright_(context, rootFragment);
    }

    public static BeautyAdjustBright_ getInstance_(Context context) {
        // Same as the two-argument form with a null root.
        return getInstance_(context, null);
    }

    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        // This instance, not rootFragment_, is passed as the root to each collaborator's
        // getInstance_.
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
    }

    /**
     * Replaces the preference wrapper and both handlers with objects built on the new context;
     * earlier references are dropped, not updated.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
