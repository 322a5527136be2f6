/*
 * Applies a smoothing level. adjust stores the inherited level under epoLevel and passes it to
 * setFaceBeautySmooth. It then writes true to isSet, which is reached only if the camera call
 * returns normally.
 */
package me.torrenor.mobileedu.bean;

import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BeautyAdjustSmooth extends BeautyAdjustOption {

    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Pref
    FaceBeautySP_ faceBeautySp;

    @Override
    public void adjust() {
        faceBeautySp.epoLevel().put(level);
        cameraHandler.setFaceBeautySmooth(level);
        faceBeautySp.isSet().put(true);
    }
}
