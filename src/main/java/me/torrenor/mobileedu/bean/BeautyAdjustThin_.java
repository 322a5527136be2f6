/*
 * Subclass of BeautyAdjustThin that fills its four injected fields from a Context. getInstance_
 * always builds a new instance, whose constructor stores the context and root before init_ runs.
 * rebind replaces the context and reruns init_.
 */
package me.torrenor.mobileedu.bean;

import android.content.Context;

import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

public class BeautyAdjustThin_ extends BeautyAdjustThin {

    private Context context_;
    private Object rootFragment_;

    private BeautyAdjustThin_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static BeautyAdjustThin_ getInstance_(Context context, Object rootFragment) {
        return new BeautyAdjustThin_(context, rootFragment);
    }

    public static BeautyAdjustThin_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // Each collaborator gets this instance as its root object.
        faceBeautySp = new FaceBeautySP_(context_);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        // All four fields are replaced with new objects built on the new context.
        context_ = context;
        init_();
    }

}
