/*
 * Applies a face-thinning level. adjust stores the inherited level under thinLevel and asks
 * voipAndroidManager to run updateFaceLift. It then broadcasts the level through the event sender
 * and finally writes true to isSet.
 */
package me.torrenor.mobileedu.bean;

import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BeautyAdjustThin extends BeautyAdjustOption {

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Pref
    FaceBeautySP_ faceBeautySp;
    @Bean(EventSender.class)
    IEventSender eventSender;

    @Override
    public void adjust() {
        faceBeautySp.thinLevel().put(level);
        voipAndroidManager.updateFaceLift();
        // The event carries the same level that was just saved, so listeners see the value that
        // preferences now hold.
        eventSender.sendBeautyThinChangeEvent(level);
        faceBeautySp.isSet().put(true);

    }
}
