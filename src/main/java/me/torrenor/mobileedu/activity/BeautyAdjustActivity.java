package me.torrenor.mobileedu.activity;

import android.view.View;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.fragment.events.IBeauty;
import me.torrenor.mobileedu.views.BeautyAdjustView;
import me.torrenor.mobileedu.views.BeautyEffectsView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The camera beauty settings: the smooth, light and thin levels (BeautyAdjustView), the templates
 * (BeautyEffectsView) and the switch that turns beauty on and off. The panels store and apply
 * their own values.
 */
@EActivity(R.layout.activity_face_adjust)
public class BeautyAdjustActivity extends BaseActivity implements IBeauty {

    @ViewById(R.id.view_beauty_onoff)
    View viewBeautyOnOff;

    @ViewById(R.id.view_beauty_adjust)
    BeautyAdjustView beautyAdjustView;

    @ViewById(R.id.view_beauty_effects)
    BeautyEffectsView beautyEffectsView;

    @AfterViews
    void afterViews() {
        setTitleText(R.string.face_beauty_adjust);
        viewBeautyOnOff.setSelected(faceBeautySp.enable().get());
    }

    /**
     * Turns beauty on or off: stored, applied to the camera, and shown on both panels.
     */
    @Click(R.id.view_beauty_onoff)
    void beautyOnOffClick() {
        boolean enable = !faceBeautySp.enable().get();
        faceBeautySp.enable().put(enable);
        cameraHandler.switchFaceBeauty(enable);
        viewBeautyOnOff.setSelected(enable);
        beautyAdjustView.setAdjustEnable(enable);
        beautyEffectsView.setEffectsEnable(enable);
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
    }
}
