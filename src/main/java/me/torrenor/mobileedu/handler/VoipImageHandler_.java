/*
 * Builds a new VoipImageHandler on every getInstance_ call and sets its image utility and manager
 * fields; the manager comes from the shared VoipAndroidManager_ instance, so all handlers use one
 * manager.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.util.ImageUtils_;

public class VoipImageHandler_
    extends VoipImageHandler {

    private Context context_;

    private Object view_;

    private VoipImageHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static VoipImageHandler_ getInstance_(Context context, Object view) {
        return new VoipImageHandler_(context, view);
    }

    public static VoipImageHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        imageUtils = ImageUtils_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
    }

    /**
     * Swaps in the new context and reruns init_, fetching both dependencies again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
