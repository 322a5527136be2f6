/*
 * A settings panel that AndroidAnnotations inflates from layout_beauty_setting, with slider
 * controls for face smoothing, slimming and brightening. After the views are injected, it dims or
 * enables the sliders from the stored enable flag and sets each slider to its stored level times
 * 5. Each slider change divides the progress by 5, saves that level and isSet in FaceBeautySP_,
 * and applies it: smoothing and light go to the camera handler, while thin goes to the VoIP
 * manager and an event.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.fragment.events.IBeauty;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.layout_beauty_setting) public class BeautyAdjustView extends RelativeLayout {

  @Bean(CameraHandler.class) ICamera cameraHandler;
  @Bean(VoipAndroidManager.class) IVoipAndroidManager voipAndroidManager;
  @Bean(EventSender.class) IEventSender eventSender;

  @ContextEvent IBeauty beauty;

  @App MainApp app;

  @Pref FaceBeautySP_ faceBeautySp;

  @ViewById(R.id.rl_seekbar_light) RelativeLayout rlSeekbarLight;
  @ViewById(R.id.rl_seekbar_smooth) RelativeLayout rlSeekbarSmooth;

  @ViewById(R.id.seek_light) SeekBar seekBarLight;
  @ViewById(R.id.seek_smooth) SeekBar seekBarSmooth;
  @ViewById(R.id.seek_thin) SeekBar seekBarThin;

  public BeautyAdjustView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The views are injected only after the constructor, so they are first usable here.
   */
  @AfterViews void afterViews() {
    setAdjustEnable(faceBeautySp.enable().get());
    initProgress();
  }

  private void initProgress() {
    // 设置seekbar thumb margin
    int padding = app.getPxFromDp(R.dimen.main_beauty_seek_thumb_offset);
    seekBarLight.setPadding(padding, 0, padding, 0);
    seekBarSmooth.setPadding(padding, 0, padding, 0);
    seekBarThin.setPadding(padding, 0, padding, 0);

    // 设置当前progress
    int epo = faceBeautySp.epoLevel().get();
    // Stored levels map to progress by multiplying by 5, e.g. level 4 becomes 20; the handlers
    // below reverse this.
    seekBarSmooth.setProgress(epo * 5);
    int thin = faceBeautySp.thinLevel().get();
    seekBarThin.setProgress(thin * 5);
    int light = faceBeautySp.lightLevel().get();
    seekBarLight.setProgress(light * 5);
  }

  /**
   * Only the light and smooth sliders are covered; the thin slider stays enabled whatever the flag
   * is.
   */
  public void setAdjustEnable(boolean enable) {
    seekBarLight.setEnabled(enable);
    rlSeekbarLight.setAlpha(enable ? 1.0f : 0.3f);
    seekBarSmooth.setEnabled(enable);
    rlSeekbarSmooth.setAlpha(enable ? 1.0f : 0.3f);
  }

  @Click({ R.id.tv_beauty_off, R.id.tv_beauty_mid, R.id.seek_light }) void onClick() {

  }

  @SeekBarProgressChange(R.id.seek_smooth)
  void onSeekSmoothProgressChange(SeekBar seekBar, int progress) {
    // Integer division maps progress back to a level, e.g. 23 becomes 4; setProgress calls in
    // initProgress also reach this handler whenever they change the value.
    int epo = progress / 5;

    faceBeautySp.epoLevel().put(epo);
    cameraHandler.setFaceBeautySmooth(epo);
    faceBeautySp.isSet().put(true);
  }

  @SeekBarProgressChange(R.id.seek_thin)
  void onSeekThinProgressChange(SeekBar seekBar, int progress) {

    int thin = progress / 5;

    faceBeautySp.thinLevel().put(thin);

    // The manager is called with no argument, after thinLevel has been stored above.
    voipAndroidManager.updateFaceLift();

    eventSender.sendBeautyThinChangeEvent(thin);

    faceBeautySp.isSet().put(true);
  }

  @SeekBarProgressChange(R.id.seek_light)
  void onSeekLightProgressChange(SeekBar seekBar, int progress) {

    int light = progress / 5;

    faceBeautySp.lightLevel().put(light);

    // Light is applied together with the stored colour level, because the camera handler sets both
    // in one call.
    int color = faceBeautySp.colorLevel().get();

    cameraHandler.setFaceBeautyColorAndLight(color, light);

    faceBeautySp.isSet().put(true);
  }

}
