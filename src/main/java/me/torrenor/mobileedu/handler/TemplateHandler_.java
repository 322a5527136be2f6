/*
 * Concrete TemplateHandler that fills its injected fields directly: a new FaceBeautySP_ over the
 * given context, the context itself and a CameraHandler. Each getInstance_ call builds a new
 * object, so each object keeps its own template cache. rebind swaps the context and repeats all of
 * this wiring.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.sp.FaceBeautySP_;

public class TemplateHandler_ extends TemplateHandler {


    private Context context_;

    private Object view_;

    private TemplateHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static TemplateHandler_ getInstance_(Context context, Object view) {
        return new TemplateHandler_(context, view);
    }

    public static TemplateHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        context = context_;
        cameraHandler = CameraHandler_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
