/*
 * Applies a brightness level. adjust stores the inherited level as the light level and reads the
 * stored color level. It sends both to the camera handler as one pair, then writes true to isSet.
 */
package me.torrenor.mobileedu.bean;

import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BeautyAdjustBright extends BeautyAdjustOption {

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Pref
    FaceBeautySP_ faceBeautySp;

    @Override
    public void adjust() {
        faceBeautySp.lightLevel().put(level);
        int colorLevel =faceBeautySp.colorLevel().get();
        int lightLevel = level;
        // Color comes from preferences, not from this object, so a brightness change keeps the
        // last saved color level.
        cameraHandler.setFaceBeautyColorAndLight(colorLevel, lightLevel);
        // This is reached only if the camera call returns normally, so a throwing camera call
        // leaves isSet as it was.
        faceBeautySp.isSet().put(true);
    }
}
