/*
 * Builds a fresh image package on every getInstance_ call, keeping the caller's context and view
 * as given, and fills its image and VoIP helpers through init_.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.VoipAndroidManager_;

public class ImagePackage_
        extends ImagePackage {
    private Context context_;
    private Object view_;

    private ImagePackage_(Context context, Object viewContext) {
        context_ = context;
        view_ = viewContext;
        init_();
    }

    public static ImagePackage_ getInstance_(Context context, Object viewContext) {
        return new ImagePackage_(context, viewContext);
    }

    public static ImagePackage_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        imageUtils = ImageUtils_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
    }

    /**
     * Swaps the context and re-runs init_, but the ImageUtils_ lookup still returns the already
     * shared instance.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
