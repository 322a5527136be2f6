/*
 * A face beauty effects panel made of one seek bar and a horizontal template list. afterViews
 * loads the templates, restores the saved template and selects it, which sets the seek bar and
 * applies its value. It then enables or disables the panel from the saved switch. Every progress
 * change goes through applyProgress, which writes preferences and forwards the value to the camera
 * or template handler. Template index 1 is treated as a color level; all other templates take a
 * strength that starts at 50.
 */
package me.torrenor.mobileedu.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.TemplateListAdapter;
import me.torrenor.mobileedu.fragment.events.IBeauty;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.TemplateHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ITemplateData;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.model.TemplateData;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.layout_effects_setting)
public class BeautyEffectsView extends RelativeLayout {

    /**
     * Progress and strength convert as strength = 50 + progress * 0.75, and back as progress =
     * (strength - 50) / 0.75. For example, progress 40 gives strength 80, and strength 80 gives
     * progress 40.
     */
    private static final double FACE_BEAUTY_RATE = 0.75f;

    @Pref
    FaceBeautySP_ faceBeautySp;

    @ViewById(R.id.relative_seek_beauty)
    RelativeLayout relativeSeekBeauty;

    @ViewById(R.id.seek_beauty)
    SeekBar seekBeauty;

    @ViewById(R.id.recycle_templates)
    RecyclerView recycleTemplates;

    @ContextEvent
    IBeauty beauty;

    @Bean(CameraHandler.class)
    ICamera cameraHandler;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(TemplateHandler.class)
    ITemplateData templateHandler;

    @Bean
    TemplateListAdapter templateListAdapter;

    private Context mContext;

    public BeautyEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterViews() {
        // mContext must be set first because initTemplate passes it to the layout manager.
        mContext = getContext();
        initTemplate();
        // initChoose needs the adapter data loaded by initTemplate to turn the saved index into a
        // list position.
        initChoose();

        //根据共享参数启用或禁用特效.
        boolean enable = faceBeautySp.enable().get();
        // If the switch is off, applyProgress has already skipped its writes while initChoose ran;
        // this call only greys the controls.
        setEffectsEnable(enable);
    }

    private void initTemplate() {
        LinearLayoutManager templatesLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recycleTemplates.setLayoutManager(templatesLayoutManager);
        // Clicking a list item selects the template at that position.
        templateListAdapter.init((adapterView, view, position, id) -> {
            selectOneTemplateByPosition(position);
        });
        recycleTemplates.setAdapter(templateListAdapter);
        initBeautyTemplateDatas();
    }


    public void setEffectsEnable(boolean enable) {
        seekBeauty.setEnabled(enable);
        // A disabled panel shows the seek bar at 0.3 alpha and passes the flag on to the adapter.
        seekBeauty.setAlpha(enable ? 1f : 0.3f);
        templateListAdapter.setTemplateEnable(enable);
    }

    /**
     * Turns the saved value back into progress. Index 1 uses 5 * colorLevel, so color 4 gives 20;
     * other templates use (strength - 50) / 0.75, truncated. setProgress can trigger the seek
     * listener when the value changes, and applyProgress is also called directly, so it may run
     * twice with the same value.
     */
    private void selectOneTemplateByPosition(int position) {
        TemplateData data = templateListAdapter.getOneData(position);
        data.setShowBorder(true);
        templateListAdapter.notifyDataSetChanged();
        int progress = 0;

        int color = faceBeautySp.colorLevel().get();
        if (data.getIndex() == 1) {
            progress = 5 * color;
        } else {
            progress = (int) ((data.getStrength() - 50) / FACE_BEAUTY_RATE);
        }
        setProgress(progress);
        applyProgress(progress);
    }

    private void initBeautyTemplateDatas() {
        List<TemplateData> datas = templateHandler.getAllTemplateData();
        templateListAdapter.addAll(datas);
    }

    /**
     * The layout is made visible before the fade starts so that a fade-in can be seen; it is set
     * to GONE only after a fade-out ends.
     */
    private void animateToShowSeekbar(final boolean show) {
        relativeSeekBeauty.setVisibility(VISIBLE);
        float alpha1 = show ? 0f : 1f;
        float alpha2 = show ? 1f : 0f;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this.relativeSeekBeauty, ALPHA, alpha1, alpha2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) relativeSeekBeauty.setVisibility(GONE);
            }
        });
        anim.start();
    }

    /**
     * Follows the same visibility rule as animateToShowSeekbar, applied to the template list.
     */
    private void animateToShowTemplates(final boolean show) {
        recycleTemplates.setVisibility(VISIBLE);
        float alpha1 = show ? 0f : 1f;
        float alpha2 = show ? 1f : 0f;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this.recycleTemplates, ALPHA, alpha1, alpha2);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) recycleTemplates.setVisibility(GONE);
            }
        });
        anim.start();
    }

    @SeekBarProgressChange(R.id.seek_beauty)
    void onSeekBeautyProgressChange(SeekBar seekBar, int progress) {
        applyProgress(progress);
    }

    private boolean isBeautyOff() {
        // The enable flag is read from preferences on every call, so a change takes effect on the
        // next progress update.
        return !faceBeautySp.enable().get();
    }

    private void setProgress(int progress) {
        seekBeauty.setProgress(progress);
    }

    private void initChoose() {
        animateToShowSeekbar(true);
        animateToShowTemplates(true);
        //设置模板选中状态.
        int tIndex = faceBeautySp.templateIndex().get();
        templateListAdapter.selectOneByIndex(tIndex);

        int position = templateListAdapter.getPositionByTemplateIndex(tIndex);
        selectOneTemplateByPosition(position);
    }

    private void applyProgress(int progress) {
        // While beauty is off, no preference, camera or template write happens. The index used is
        // the adapter's current selection, not the saved templateIndex.
        if (isBeautyOff()) return;
        int index = templateListAdapter.getSelectIndex();
        faceBeautySp.isSet().put(true);
        if (index == 1) {
            // Index 1 stores a color level of progress / 5, dropping the remainder, so progress 23
            // gives color 4. Its strength is color * 7.5 truncated, so color 4 gives 30. This
            // branch saves templateIndex itself; the other saves it through setTemplateStength.
            int color = progress / 5;
            faceBeautySp.colorLevel().put(color);
            faceBeautySp.templateIndex().put(index);
            cameraHandler.setFaceBeautyColorAndLight(color, faceBeautySp.lightLevel().get());
            int strength = (int) (color * 7.5F);
            cameraHandler.setFaceBeautyTemplate(index, strength);
        } else {
            // For example, progress 40 gives 50 + 30 = 80. The adapter is updated as well, so its
            // stored strength matches the handler's.
            int strength = (int) (50 + progress * FACE_BEAUTY_RATE);
            templateHandler.setTemplateStength(index, strength);
            templateListAdapter.changeTemplateStrength(index, strength);
        }
    }

}
