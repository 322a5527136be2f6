/*
 * Drives the bottom recorder bar of a chat screen. It hosts up to three recorder pages (video,
 * audio and face) in a ViewPager, with a RadioGroup tab strip that slides sideways to keep the
 * selected tab centred. configTabs builds the pages and buttons, and it must run before
 * initialize, which picks the starting tab from a preferred id or the last tab saved in SystemSP.
 * When the page changes, the code saves the tab, toggles the burn-after-read control and the face
 * avatar bar, and pauses and resumes camera previews through calls delayed by 150 ms. It also
 * loads face templates in the background, guards video-message recorder preparation with a
 * synchronized flag, shows short tip overlays and plays a send sound from a SoundPool that exists
 * only while the view is attached.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.TakeEmojiPictureActivity_;
import me.torrenor.mobileedu.adapter.FaceMigrationAvatarAdapter;
import me.torrenor.mobileedu.adapter.ViewPagerAdapter;
import me.torrenor.mobileedu.bean.FaceTemplateOutput;
import me.torrenor.mobileedu.constant.RecorderMode;
import me.torrenor.mobileedu.constant.RecorderStatus;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.listener.OnPageChangeListenerAdapter;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.AudioUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

/**
 * 视频/音频/脸萌聊天发消息录制视图控制类
 */
@EViewGroup(R.layout.view_video_audio_recorder)
public class VideoAudioRecorderView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Tab strip holding one RadioButton per configured tab, in configTabList order, so a button's
     * child index equals its ViewPager position.
     */
    @ViewById(R.id.id_recorder_selection_group)
    RadioGroup recorderSelectionGroup;
    /**
     * Container that receives the transient tip overlay; its background alpha is animated while a
     * tip is shown.
     */
    @ViewById(R.id.id_video_audio_recorder_bar)
    RelativeLayout videoAudioBar;
    @ViewById(R.id.id_video_audio_recorder_viewpager)
    ViewPager viewPager;

    /**
     * Burn-after-read row, shown only in NORMAL mode and only on the video (0) and face (2) tabs.
     */
    @ViewById(R.id.rl_burn_after_read)
    RelativeLayout rlBurnAfterRead;
    @ViewById(R.id.id_input_switch_btn)
    RelativeLayout rlInputSwitchBtn;
    @ViewById(R.id.iv_burn_check)
    ImageView ivBurnCheck;

    /**
     * Face avatar strip, visible only on tab 2; while it is visible this view's height grows by
     * face_recorder_bar_h.
     */
    @ViewById(R.id.id_face_recorder_bar)
    View faceBar;
    @ViewById(R.id.id_face_avatar_list)
    RecyclerView faceAvatarListView;

    @Bean
    ViewPagerAdapter adapterPager;

    @Bean
    AudioUtils audioUtils;

    @Bean
    VoipAndroidManager voipAndroidManager;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;

    @Pref
    SystemSP_ systemSP;

    @Pref
    UserInfoSP_ userInfoSP;

    // 声音池
    private SoundPool soundPool;
    //录音发送声音
    private int recordSendSoundId;

    /**
     * Set by createViewByTab and cleared on every reconfiguration, so it is null whenever tab 1 is
     * not configured; the same holds for the video and face fields with tabs 0 and 2.
     */
    private AudioRecordView audioRecordView;

    private VideoRecorderView videoRecorderView;

    private FaceRecorderView faceRecorderView;

    private FaceMigrationAvatarAdapter faceMigrationAvatarAdapter;

    //录制中提示等信息view
    private View alertView;
    //是否显示录制中的提示信息
    private boolean isShowingTip = false;

    /**
     * Updated by the listener added in configTabs from the adapter's view at the selected
     * position.
     */
    private BaseRecorderView currentRecorderView;

    private RelativeLayout chatView;

    private DuduContact contact;

    /**
     * Set by destroy() and cleared by initialize(); the delayed resume calls and
     * prepareVideoRecorder check it so that no work restarts after teardown.
     */
    private boolean destroy = false;
    /**
     * 第一次初始化 显示 viewPager
     */
    private boolean firstInit = true;
    /**
     * 当前的视频还是语音 Tab
     */
    private int currentTab = -1;
    /**
     * 是否是阅后即焚
     */
    private boolean isBurned = false;

    /**
     * 原始底部Bar 高度
     */
    private int recorderViewH;
    /**
     * 初始化 radioGroup 的偏移量
     */
    private int tabGroupInitOffset;

    /**
     * Holds the 0-to-1 fade started by showFaceBar, so a later show can cancel an animation still
     * running.
     */
    private AlphaAnimation faceBarFadeOutAnim;

    private BaseSendEditorView editView;

    private RecorderMode recorderMode = RecorderMode.NORMAL;

    private Resources resources;

    private LayoutInflater layoutInflater;

    private ShareMoreView shareMoreView;

    /**
     * Keyed by tab id (0, 1 or 2), not by pager position.
     */
    private SparseArray<BaseRecorderView> viewMap = new SparseArray<>();

    private SparseArray<RadioButton> radioButtonMap = new SparseArray<>();

    /**
     * Configured tab ids in display order; the index of an id is both its pager position and its
     * RadioGroup child index.
     */
    private List<Integer> configTabList = new ArrayList<>();

    /**
     * Java arrays use identity hashCode, so this value reflects the varargs array instance passed
     * to configTabs, not its elements.
     */
    private int tabConfigHashcode;

    /**
     * Kept so configTabs can remove the previous listener before adding a new one.
     */
    private OnPageChangeListenerAdapter pageSelectedListener;

    public VideoAudioRecorderView(Context context) {
        super(context);
    }

    public VideoAudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        layoutInflater = LayoutInflater.from(getContext());
        resources = getResources();
        setBackgroundColor(Color.WHITE);
        // Base bar height; showFaceBar restores this value or adds the face strip height to it.
        recorderViewH = resources.getDimensionPixelSize(R.dimen.video_audio_recorder_view_h);

        rlBurnAfterRead.setVisibility(View.GONE);

        // The adapter is initialised and emptied before it is attached; pages are added only by
        // configTabs.
        adapterPager.init();
        adapterPager.removeAll();
        viewPager.setAdapter(adapterPager);
        viewPager.setOnPageChangeListener(this);
        // Fades each page's info text as it moves off centre. For example, position 0.2 gives p =
        // 0.6 and alpha 0.4; at a third of a page or more, p clamps to 1 and alpha to 0.
        viewPager.setPageTransformer(false, (view, position) -> {
            BaseRecorderView recorderView = (BaseRecorderView) view;
            float p = Math.abs(3 * position);
            if (p > 1) p = 1.0f;
            float alpha = 1 - p;
            recorderView.setInfoTextAlpha(alpha);
        });

        faceAvatarListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        faceMigrationAvatarAdapter = new FaceMigrationAvatarAdapter(getContext());
        faceAvatarListView.setAdapter(faceMigrationAvatarAdapter);

        // Passes true when no avatar path is saved, so the first template found becomes the
        // selection.
        updateFaceTemplateOutputs(TextUtils.isEmpty(systemSP.lastFaceAvatarPath().get()));
        // Template clicks are ignored while any recorder is recording; otherwise the path is
        // saved, the list redrawn and the manager switched to the new template.
        faceMigrationAvatarAdapter.setOnItemClickListener((obj) -> {
            FaceTemplateOutput output = (FaceTemplateOutput) obj;
            if (!isRecording()) {
                systemSP.lastFaceAvatarPath().put(output.getPath());
                faceMigrationAvatarAdapter.notifyDataSetChanged();
                voipAndroidManager.changeAvatarTemplate(output.getPath());
            }
        });
    }

    /**
     * Rebuilds everything only when the hash differs. Ids other than 0, 1 and 2 make
     * createViewByTab return null and get neither a page nor a button.
     */
    public void configTabs(int... tabIds) {
        int hashcode = tabIds.hashCode();
        if (tabConfigHashcode != hashcode) {
            tabConfigHashcode = hashcode;
            // Clearing these first means the getters return null for tabs absent from the new
            // configuration.
            videoRecorderView = null;
            audioRecordView = null;
            faceRecorderView = null;
            configTabList.clear();
            viewMap.clear();
            radioButtonMap.clear();
            recorderSelectionGroup.removeAllViews();
            adapterPager.removeAll();
            List<View> views = new ArrayList<View>();
            int rbWidth = resources.getDimensionPixelOffset(R.dimen.recorder_bottom_text_width);
            for (int id : tabIds) {
                BaseRecorderView view = createViewByTab(id);
                if (view != null) {
                    configTabList.add(id);
                    view.setVideoAudioRecorderView(VideoAudioRecorderView.this);
                    if (chatView != null) view.setChatView(chatView);
                    if (editView != null) view.setSendEditorView(editView);
                    viewMap.put(id, view);
                    views.add(view);
                    RadioButton rb = createRadioButtonByTab(id);
                    // Every button gets the same fixed width, which lets the translation math
                    // treat group width divided by tab count as one tab's width.
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(rbWidth, RadioGroup.LayoutParams.WRAP_CONTENT);
                    recorderSelectionGroup.addView(rb, lp);
                    radioButtonMap.put(id, rb);
                }
            }
            // Without this removal, each reconfiguration would stack another listener on the
            // pager.
            if (pageSelectedListener != null) viewPager.removeOnPageChangeListener(pageSelectedListener);
            // This listener runs alongside the pager listener set to this view in afterViews; it
            // only tracks the current page view.
            pageSelectedListener = new OnPageChangeListenerAdapter() {
                @Override
                public void onPageSelected(int position) {
                    currentRecorderView = (BaseRecorderView) adapterPager.getView(position);
                }
            };
            viewPager.addOnPageChangeListener(pageSelectedListener);
            adapterPager.removeAll();
            adapterPager.addAll(views);
        }
    }

    // tab: 0 视频, 1 语音, 2 脸萌
    private BaseRecorderView createViewByTab(int id) {
        BaseRecorderView baseRecorderView = null;
        switch (id) {
            case 0:
                videoRecorderView = VideoRecorderView_.build(getContext());
                baseRecorderView = videoRecorderView;
                break;
            case 1:
                audioRecordView = AudioRecordView_.build(getContext());
                baseRecorderView = audioRecordView;
                break;
            case 2:
                faceRecorderView = FaceRecorderView_.build(getContext());
                baseRecorderView = faceRecorderView;
                break;
        }
        return baseRecorderView;
    }

    private RadioButton createRadioButtonByTab(int id) {
        // Inflated against the group for its layout params but not attached; configTabs adds it
        // with its own params.
        RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.recorder_tab_radio_button,
                recorderSelectionGroup, false);
        switch (id) {
            case 0:
                rb.setText(R.string.torrenor_video_record);
                rb.setTextColor(resources.getColorStateList(R.color.selector_color_video_recorder_bottom_text));
                rb.setOnCheckedChangeListener(onCheckedChangeListener);
                break;
            case 1:
                rb.setText(R.string.torrenor_audio_record);
                rb.setTextColor(resources.getColorStateList(R.color.selector_color_audio_recorder_bottom_text));
                rb.setOnCheckedChangeListener(onCheckedChangeListener);
                break;
            case 2:
                rb.setText(R.string.torrenor_face_record);
                rb.setTextColor(resources.getColorStateList(R.color.selector_color_face_recorder_bottom_text));
                rb.setOnCheckedChangeListener(onCheckedChangeListener);
                break;
        }
        return rb;
    }

    /**
     * 初始化声音池
     */
    public void initSoundPool() {
        // Creates the pool lazily with room for two streams; load runs asynchronously, so only the
        // sound id is kept here.
        if (soundPool == null) {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            recordSendSoundId = soundPool.load(getContext(), R.raw.record_send, 1);
        }
    }

    /**
     * 释放声音池
     */
    public void releaseSoundPool() {
        // Nulling the field lets initSoundPool rebuild the pool on the next attach.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public VideoRecorderView getVideoRecorderView() {
        return videoRecorderView;
    }

    public AudioRecordView getAudioRecordView() {
        return audioRecordView;
    }

    public FaceRecorderView getFaceRecorderView() {
        return faceRecorderView;
    }

    /**
     * Maps the checked button to its position by child index. onPageSelected sets currentTab
     * before checking the button, so that re-entry sees currentTab == tab and does not move the
     * pager again.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
        int pos = recorderSelectionGroup.indexOfChild(buttonView);
        int tab = configTabList.get(pos);
        if (currentTab != tab && isChecked) {
            viewPager.setCurrentItem(pos);
        }
    };

    @Click(R.id.id_input_switch_btn)
    public void onInputSwitchClick() {
        // Debounced by key. Only the video and audio statuses are checked here, not the face
        // recorder's.
        if (!Utils.isFastDoubleClick("onInputSwitchClick")) {
            if (videoRecorderView != null && videoRecorderView.isStatus(RecorderStatus.recording)
                    || audioRecordView != null && audioRecordView.isStatus(RecorderStatus.recording)) {
                return;
            }
            if (editView != null) {
                editView.showOrHideRecorderView(false, true);
            }
        }
    }

    /**
     * True when any of the three recorders that exist is in the recording status.
     */
    public boolean isRecording() {
        return videoRecorderView != null && videoRecorderView.isStatus(RecorderStatus.recording)
                || audioRecordView != null && audioRecordView.isStatus(RecorderStatus.recording)
                || faceRecorderView != null && faceRecorderView.isStatus(RecorderStatus.recording);
    }


    /**
     * Pushes the editor into pages that already exist; pages built later receive it in configTabs.
     */
    public void setEditView(BaseSendEditorView editView) {
        this.editView = editView;
        for (int i = 0; i < viewMap.size(); i++) {
            BaseRecorderView recorderView = viewMap.valueAt(i);
            recorderView.setSendEditorView(editView);
        }
    }

    /**
     * Restores the saved burn flag only in NORMAL mode. With no tabs configured it skips tab
     * setup, which keeps resetBottomTextPos from reading configTabList.get(0) on an empty list.
     */
    public void initialize(int preferRecordTab) {
        destroy = false;
        if (recorderMode == RecorderMode.NORMAL) {
            setBurnState(systemSP.isRecordingBurn().get());
        }
        if (shareMoreView != null) {
            shareMoreView.setVisibility(View.GONE);
        }
        if (configTabList.size() > 0) {
            initVideoRecorderView(preferRecordTab);
            resetBottomTextPos(preferRecordTab);
        }
    }

    /**
     * Gives each camera page a flag that is true when its tab is the preferred tab or the last
     * saved one. The saved value is read from the share key outside NORMAL mode.
     */
    private void initVideoRecorderView(int preferRecordTab) {
        int lastTab = -1;
        if (recorderMode != RecorderMode.NORMAL) {
            lastTab = systemSP.lastShareRecordTab().get();
        } else {
            lastTab = systemSP.lastRecordTab().get();
        }

        if (videoRecorderView != null) {
            boolean z = preferRecordTab == 0 || lastTab == 0;
            videoRecorderView.initPreviewView(v -> onInputSwitchClick(), z);
        }
        if (faceRecorderView != null) {
            boolean z = preferRecordTab == 2 || lastTab == 2;
            faceRecorderView.initPreviewView(v -> onInputSwitchClick(), z);
        }
    }

    /**
     * Outside NORMAL mode the row is always hidden. Returning early when the row is already in the
     * requested state keeps the fade from restarting.
     */
    public void showPlayRlBurn(boolean show, boolean needAnimation) {
        if (recorderMode != RecorderMode.NORMAL) {
            rlBurnAfterRead.setVisibility(View.GONE);
        } else {
            if (show && rlBurnAfterRead.getVisibility() == View.VISIBLE
                    || !show && rlBurnAfterRead.getVisibility() != View.VISIBLE) {
                return;
            }
            if (needAnimation) {
                animUtils.animFadeView(rlBurnAfterRead, show);
            } else {
                rlBurnAfterRead.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void enableBurnCheck(boolean enable) {
        if (recorderMode == RecorderMode.NORMAL) {
            ivBurnCheck.setEnabled(enable);
            rlBurnAfterRead.setEnabled(enable);
        }
    }

    /**
     * Toggles the flag, refreshes icon, tip and tab colours, then persists it for the next
     * initialize.
     */
    @Click(R.id.iv_burn_check)
    void checkBurnAfterRead() {
        isBurned = !isBurned;
        changeCheckBurn(isBurned, true);
        systemSP.isRecordingBurn().put(isBurned);
    }

    /**
     * The tip depends on the isBurned field rather than on check, so callers set the field first.
     * Every camera page gets the burn flag, and its tab is recoloured with the burn selector or
     * the page's own colour.
     */
    private void changeCheckBurn(boolean check, boolean showAlertTip) {
        ivBurnCheck.setImageResource(check ? R.drawable.selector_burn_check : R.drawable.selector_burn_uncheck);
        if (isBurned && showAlertTip) {
            showRecordAlertTips(resources.getString(R.string.burn_after_read),
                    resources.getDrawable(R.drawable.shape_bg_burn_toast), null);
        }
        for (int i = 0; i < viewMap.size(); i++) {
            BaseRecorderView recorderView = viewMap.valueAt(i);
            if (recorderView instanceof BaseVideoRecorderView) {
                ((BaseVideoRecorderView) recorderView).setVideoRecorder(isBurned);
                int tabId = viewMap.keyAt(i);
                setTabColor(isBurned ? getResources().getColorStateList(R.color.selector_color_burn_recorder_bottom_text)
                        : recorderView.getTabColor(), tabId);
            }
        }
    }

    private void setBurnState(boolean burn) {
        isBurned = burn;
        changeCheckBurn(burn, false);
    }

    /**
     * Runs on a background executor, so callers on the UI thread do not wait for playback to stop.
     */
    @Background
    public void stopVideoAudioPlay() {
        Utils.debug("[VideoAudioRecorderView] stopVideoAudioPlay");
        audioUtils.stopPlay(null);
        voipAndroidManager.stopAllPlayingVideoMessage();
    }

    @Background
    public void restartVideoPlay() {
        Utils.debug("[VideoAudioRecorderView] restartVideoPlay");
        voipAndroidManager.restartAllPlayingVideoMessage();
    }

    /**
     * Posted to the UI thread. The target is preferRecordTab unless it is -1, in which case it is
     * the last saved tab; an unconfigured target falls back to the first configured tab.
     */
    @UiThread
    void resetBottomTextPos(int preferRecordTab) {
        int lastTab = -1;
        if (recorderMode != RecorderMode.NORMAL) {
            lastTab = systemSP.lastShareRecordTab().get();
        } else {
            lastTab = systemSP.lastRecordTab().get();
        }

        int targetTab = lastTab;
        if (preferRecordTab != -1) targetTab = preferRecordTab;

        if (!configTabList.contains(targetTab)) {  // 目标 tab 未配置则选择第一个配置的 tab
            targetTab = configTabList.get(0);
        }

        // Setting currentTab before setCurrentItem means onPageSelected finds the position
        // unchanged and skips its camera switching.
        currentTab = targetTab;
        recorderSelectionGroup.setVisibility(View.VISIBLE);
        // The centring offset is recomputed only on the first call or when the target differs from
        // the saved tab, and it uses measured widths.
        if (firstInit || targetTab != lastTab) {
            firstInit = false;
            int radioWidth = recorderSelectionGroup.getWidth();
            int halfWidth = getWidth() / 2;

            // Puts the centre of the first button at the view's centre. With a width of 1080 and a
            // 600 px group of 3 tabs: x = 540 - 600/6 = 440, so the first button's centre lands at
            // 440 + 100 = 540.
            int x = halfWidth - radioWidth / (configTabList.size() * 2);
            tabGroupInitOffset = x;
            recorderSelectionGroup.setTranslationX(getTranslationXByTab(targetTab));

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(150);
            recorderSelectionGroup.startAnimation(alphaAnimation);
        }

        int pos = configTabList.indexOf(targetTab);
        if (pos != -1) viewPager.setCurrentItem(pos, false);

        // Triggers onCheckedChangeListener, which does nothing because currentTab already equals
        // targetTab.
        radioButtonMap.get(targetTab).setChecked(true);

        if (targetTab == 0 || targetTab == 2) {
            showPlayRlBurn(true, false);
        } else {
            showPlayRlBurn(false, false);
        }

        if (targetTab == 2) {
            showFaceBar(true);
            // The pick-face prompt waits until templates have loaded, so an empty saved path
            // during loading does not show it too early.
            if (faceAvatarLoaded) {
                checkAndShowPickFaceDialog();
            }
        } else {
            showFaceBar(false);
        }

        // Restores full info text, since the page transformer may have faded it.
        viewMap.get(targetTab).setInfoTextAlpha(1.0f);
    }

    /**
     * Marks the view destroyed first, so pending delayed resumes become no-ops. The recorder is
     * unprepared here only when the camera is not being stopped.
     */
    public void destroy(boolean stopCamera) {
        destroy = true;
        if (faceRecorderView != null) faceRecorderView.destroyPreviewView(stopCamera);
        if (videoRecorderView != null) videoRecorderView.destroyPreviewView(stopCamera);
        if (!stopCamera) unprepareVideoRecorder();
        if (audioRecordView != null) audioRecordView.destroy();
        if (shareMoreView != null) {
            removeView(shareMoreView);
            shareMoreView = null;
        }
    }

    public boolean isDestroy() {
        return destroy;
    }

    /**
     * Slides the strip left by one tab width per page scrolled. With a 600 px group, 3 tabs and
     * position 0 at offset 0.5: width 200, move 100, translation 440 - 100 = 340. A move of 0
     * leaves the translation unchanged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int width = recorderSelectionGroup.getWidth() / configTabList.size();
        int moveOffsetPx = (int) (width * (position + positionOffset));
        if (moveOffsetPx > 0) {
            recorderSelectionGroup.setTranslationX(tabGroupInitOffset - moveOffsetPx);
        }
    }

    /**
     * Acts only when the new position differs from currentTab's index. It saves the tab under the
     * mode's key and recentres the strip.
     */
    @Override
    public void onPageSelected(int position) {
        int previousTab = currentTab;
        int currentPos = configTabList.indexOf(currentTab);
        if (currentPos != position) {
            currentTab = configTabList.get(position);
            RadioButton rb = radioButtonMap.get(currentTab);
            rb.setChecked(true);
            if (recorderMode != RecorderMode.NORMAL) {
                systemSP.lastShareRecordTab().put(currentTab);
            } else {
                systemSP.lastRecordTab().put(currentTab);
            }
            recorderSelectionGroup.setTranslationX(getTranslationXByTab(currentTab));
            viewMap.get(currentTab).setInfoTextAlpha(1.0f);

            // currentTab comes from configTabList, so each case's recorder field is non-null here.
            // All pause and resume calls share the 150 ms delay and are posted in order, so a
            // pause runs before its paired resume.
            switch (currentTab) {
                case 0:
                    showFaceBar(false);
                    showPlayRlBurn(true, true);
                    videoRecorderView.initPreviewView(v -> onInputSwitchClick(), true);
                    // Coming from the face tab, the face preview is paused without stopping the
                    // camera, the recorder is unprepared and the video preview resumes without
                    // restarting the camera.
                    if (previousTab == 2) {
                        delayToPauseFaceRecorderView(false);
                        unprepareVideoRecorder();
                        delayToResumeVideoRecorderView(false);
                    } else {
                        delayToResumeVideoRecorderView(true);
                    }
                    stopVideoAudioPlay();
                    break;
                case 1:
                    showFaceBar(false);
                    showPlayRlBurn(false, true);
                    // The audio tab uses no preview, so the previous camera page is paused with
                    // its camera stopped.
                    if (previousTab == 0) {
                        delayToPauseVideoPreviewView(true);
                    } else if (previousTab == 2) {
                        delayToPauseFaceRecorderView(true);
                    }
                    break;
                case 2:
                    showFaceBar(true);
                    showPlayRlBurn(true, true);
                    faceRecorderView.initPreviewView(v -> onInputSwitchClick(), true);
                    // Coming from video, the order is the mirror of case 0. The previous video
                    // page is also switched to the front camera if it was not on it.
                    if (previousTab == 0) {
                        delayToPauseVideoPreviewView(false);
                        unprepareVideoRecorder();
                        delayToResumeFaceRecorderView(false);
                        BaseRecorderView previousView = viewMap.get(previousTab);
                        if (previousView instanceof BaseVideoRecorderView) {
                            if (!((BaseVideoRecorderView) previousView).isFrontCamera()) {
                                ((BaseVideoRecorderView) previousView).switchCamera(true);
                            }
                        }
                    } else {
                        delayToResumeFaceRecorderView(true);
                    }
                    stopVideoAudioPlay();
                    if (faceAvatarLoaded) {
                        checkAndShowPickFaceDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Resizes this view itself. The cast assumes the parent gives RelativeLayout params; showing
     * sets the height to recorderViewH plus the strip height, and hiding restores recorderViewH.
     */
    private void showFaceBar(boolean show) {
        if (show) {
            if (faceBar.getVisibility() != View.VISIBLE) {
                if (faceBarFadeOutAnim != null) {
                    faceBarFadeOutAnim.cancel();
                    faceBarFadeOutAnim = null;
                }
                faceBar.setVisibility(View.VISIBLE);
                AlphaAnimation fadeAnim = faceBarFadeOutAnim = new AlphaAnimation(0f, 1f);
                fadeAnim.setDuration(200);
                faceBar.startAnimation(fadeAnim);
                int barH = resources.getDimensionPixelSize(R.dimen.face_recorder_bar_h);
                int newH = barH + recorderViewH;
                LayoutParams lp = (LayoutParams) getLayoutParams();
                lp.height = newH;
                requestLayout();
            }
        } else {
            if (faceBar.getVisibility() == View.VISIBLE) {
                int newH = recorderViewH;
                faceBar.setVisibility(View.GONE);
                LayoutParams lp = (LayoutParams) getLayoutParams();
                lp.height = newH;
                requestLayout();
            }
        }
    }

    /**
     * Returns the initial offset minus one tab width per position. With a 600 px group, 3 tabs and
     * offset 440, tab position 1 gives 440 - 200 = 240. An empty config or an unknown tab returns
     * the centred offset.
     */
    private float getTranslationXByTab(int tab) {
        float f = 0;
        if (configTabList.size() == 0) { // 没有初始化 Tab 配置 默认居中显示
            f = tabGroupInitOffset;
        } else {
            int currPos = configTabList.indexOf(tab);
            if (currPos < 0) { // 当前 Tab 没有配置 默认居中显示
                f = tabGroupInitOffset;
            } else {
                f = tabGroupInitOffset - (recorderSelectionGroup.getWidth() * currPos / configTabList.size());
            }
        }
        return f;
    }

    /**
     * Resumes are skipped once destroyed; the pauses below run regardless.
     */
    @UiThread(delay = 150)
    void delayToResumeVideoRecorderView(boolean startCamera) {
        if (!destroy && videoRecorderView != null) {
            videoRecorderView.resumePreview(startCamera, false);
        }
    }

    @UiThread(delay = 150)
    void delayToPauseVideoPreviewView(boolean stopCamera) {
        if (videoRecorderView != null)
            videoRecorderView.pausePreview(stopCamera);
    }

    @UiThread(delay = 150)
    void delayToResumeFaceRecorderView(boolean startCamera) {
        if (!destroy && faceRecorderView != null)
            faceRecorderView.resumePreview(startCamera, true);
    }

    @UiThread(delay = 150)
    void delayToPauseFaceRecorderView(boolean stopCamera) {
        if (faceRecorderView != null)
            faceRecorderView.pausePreview(stopCamera);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void enableViewPagerTouch() {
        viewPager.setOnTouchListener(null);
        recorderSelectionGroup.setVisibility(View.VISIBLE);
    }

    public void disableViewPagerTouch() {
        // A listener that returns true consumes every touch, blocking swipes; the tab strip is
        // hidden at the same time.
        viewPager.setOnTouchListener((v, event) -> true);
        recorderSelectionGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示录制中的提示信息
     *
     * @param tips 提示信息
     */
    public void showRecordAlertTips(String tips) {
        // Uses the default toast background and icon.
        showRecordAlertTips(tips, resources.getDrawable(R.drawable.shape_bg_toast),
                resources.getDrawable(R.drawable.ic_toast_img));
    }

    /**
     * 显示录制中的提示信息
     *
     * @param tips      提示信息
     * @param bgResId   背景图资源
     */
    public void showRecordAlertTips(String tips, int bgResId) {
        showRecordAlertTips(tips, bgResId, R.drawable.ic_toast_img);
    }

    /**
     * 显示录制中的提示信息
     *
     * @param tips      提示信息
     * @param bgResId   背景图资源
     * @param iconResId 左侧ICON图资源
     */
    public void showRecordAlertTips(String tips, int bgResId, int iconResId) {
        // A resource id of 0 becomes a null drawable, which hides the icon or clears the
        // background.
        showRecordAlertTips(tips, bgResId != 0 ? resources.getDrawable(bgResId) : null,
                iconResId != 0 ? resources.getDrawable(iconResId) : null);
    }

    /**
     * 显示录制中的提示信息
     *
     * @param tips            提示信息
     * @param backgroundDrwable 背景图
     * @param leftIconDrawble  左侧ICON图
     */
    public void showRecordAlertTips(String tips, Drawable backgroundDrwable, Drawable leftIconDrawble) {

        // Only one tip shows at a time; calls made while a tip is visible are dropped, not queued.
        if (isShowingTip || videoAudioBar == null) {
            return;
        }

        isShowingTip = true;

        // The overlay view is inflated once and reused for later tips.
        if (alertView == null) {
            alertView = layoutInflater.inflate(R.layout.layout_toast_alert,null,false);
        }

        ImageView leftIcon = (ImageView) alertView.findViewById(R.id.img_tips);
        if (leftIconDrawble == null) {
            leftIcon.setVisibility(View.GONE);
        } else {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setBackgroundDrawable(leftIconDrawble);
        }
        alertView.setBackgroundDrawable(backgroundDrwable);
        TextView txt = (TextView) alertView.findViewById(R.id.txt_toast);
        txt.setText(tips);
        txt.setEllipsize(TextUtils.TruncateAt.END);

        // Centred in the bar and raised by chat_face_out_h plus chat_record_tip_b.
        int height = resources.getDimensionPixelSize(R.dimen.chat_voice_toast_out_h);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        int audioH = resources.getDimensionPixelSize(R.dimen.chat_face_out_h);
        int margin = resources.getDimensionPixelSize(R.dimen.chat_record_tip_b);
        lp.bottomMargin = audioH + margin;

        // Detaches the reused view from any earlier parent, since addView requires a view with no
        // parent.
        if (alertView.getParent() != null && alertView.getParent() instanceof ViewGroup) {
            ((ViewGroup) alertView.getParent()).removeView(alertView);
        }

        videoAudioBar.addView(alertView, lp);
        showOrHideRecordTips(alertView, true);
        animBgOpaqueOfVideoAudioBar(true);
        delayToHideRecordTips();
    }

    /**
     * Runs 1000 ms after the tip is shown; it fades the bar, hides the tip, removes it and allows
     * the next tip.
     */
    @UiThread(delay = 1000)
    void delayToHideRecordTips() {
        if (alertView != null && videoAudioBar != null) {
            animBgOpaqueOfVideoAudioBar(false);
            showOrHideRecordTips(alertView, false);
            videoAudioBar.removeView(alertView);
            isShowingTip = false;
        }
    }

    /**
     * Animates the bar background over 200 ms as white with a changing alpha; for example, alpha
     * 128 gives 128 << 24 | 0xffffff = 0x80FFFFFF.
     */
    private void animBgOpaqueOfVideoAudioBar(boolean opaque) {
        int aS = opaque ? 0 : 255;
        int aE = opaque ? 255 : 0;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(aS, aE);
        valueAnimator.addUpdateListener(animator -> {
            try {
                int alpha = Integer.parseInt(String.valueOf(animator.getAnimatedValue()));
                int bgColor = alpha << 24 | 0xffffff;
                videoAudioBar.setBackgroundColor(bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * Sets the final visibility at once, then plays a 200 ms fade plus a scale between 0.7 and 1
     * about the view's centre.
     */
    private void showOrHideRecordTips(View view, boolean show) {

        float alphaS = show ? 0f : 1f;
        float alphaE = show ? 1f : 0f;
        float scaleS = show ? 0.7f : 1f;
        float scaleE = show ? 1f : 0.7f;
        long time = 200;

        view.setVisibility(show ? View.VISIBLE : View.GONE);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(time);

        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaS, alphaE);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                scaleS, scaleE, scaleS, scaleE, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);

        view.startAnimation(set);
    }

    public void onResume() {
        // Before initialize, currentTab is -1, so no page is found and nothing happens.
        BaseRecorderView view = (BaseRecorderView) viewMap.get(currentTab);
        if (view != null) {
            view.onResume();
        }
    }

    public void onPause() {
        BaseRecorderView view = (BaseRecorderView) viewMap.get(currentTab);
        if (view != null) {
            view.onPause();
        }
    }

    /**
     * Ties the sound pool's lifetime to window attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initSoundPool();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseSoundPool();
    }

    public void playRecordStartSound() {
    }

    /**
     * Runs on a background executor. Reading the field once means the null check and play use the
     * same instance; it plays at half volume, priority 1, with no loop and normal rate.
     */
    @Background
    public void playRecordSendSound() {
        SoundPool pool = soundPool;
        if (pool != null) {
            // 播放录音发送的声音
            pool.play(recordSendSoundId, 0.5f, 0.5f, 1, 0, 1);
        }
    }

    public boolean isBurned() {
        return isBurned;
    }

    /**
     * Also stored in the field so pages created later by configTabs get it.
     */
    public void setChatView(RelativeLayout chatView) {
        this.chatView = chatView;
        if (videoRecorderView != null) {
            videoRecorderView.setChatView(chatView);
        }
        if (audioRecordView != null) {
            audioRecordView.setChatView(chatView);
        }
        if (faceRecorderView != null) {
            faceRecorderView.setChatView(chatView);
        }
    }

    /**
     * Only camera-based pages report a preview; the audio tab always yields false.
     */
    public boolean isShowingPreview() {
        BaseRecorderView view = (BaseRecorderView) viewMap.get(currentTab);
        if (view instanceof BaseVideoRecorderView) {
            return ((BaseVideoRecorderView) view).isPreviewShow();
        }
        return false;
    }

    public void hidePreviewView() {
        BaseRecorderView view = (BaseRecorderView) viewMap.get(currentTab);
        if (view instanceof BaseVideoRecorderView) {
            ((BaseVideoRecorderView) view).hidePreviewView(false);
        }
    }

    /**
     * Leaving NORMAL mode hides the burn row immediately.
     */
    public void setRecorderMode(RecorderMode recorderMode) {
        this.recorderMode = recorderMode;
        if (recorderMode != RecorderMode.NORMAL && rlBurnAfterRead.getVisibility() == View.VISIBLE) {
            rlBurnAfterRead.setVisibility(View.GONE);
        }
    }

    public RecorderMode getRecorderMode() {
        return recorderMode;
    }

    /**
     * In NORMAL mode on tabs 0 and 2, the burn row stays visible while burn is on even when show
     * is false; the input switch button always follows show.
     */
    public void setImgButtonVisiabe(boolean show) {
        if (recorderMode == RecorderMode.NORMAL) {
            boolean ib = show || isBurned;
            if (currentTab == 2 || currentTab == 0) {
                rlBurnAfterRead.setVisibility(ib ? View.VISIBLE : View.GONE);
            }
        }
        rlInputSwitchBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Click(R.id.id_take_face_tempalte_btn)
    void onTakeFaceTemplateButtonClick() {
        // Launches the template capture activity for a result with request code 1004.
        TakeEmojiPictureActivity_.intent(getContext()).startForResult(1004);
    }

    /**
     * Scans the AVATAR and PHOTO directories, each with the uid appended as-is. Every subdirectory
     * containing avatarPic.jpg becomes an entry of type 1 or type 2, and avatars are listed before
     * photos.
     */
    private List<FaceTemplateOutput> getFaceTemplateOuputs() {
        List<FaceTemplateOutput> datas = new ArrayList<>();

        String faceAvatarRoot = fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.AVATAR) + userInfoSP.uid().get();
        File rootDir = new File(faceAvatarRoot);
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles(file -> file.isDirectory());
            FuncList.from(files)
                    .iterate(o -> {
                        File dir = (File) o;
                        File pic = new File(dir, "avatarPic.jpg");
                        if (pic.exists()) {
                            FaceTemplateOutput output = new FaceTemplateOutput();
                            output.setType(1);
                            output.setPath(dir.getAbsolutePath());
                            output.setThumbImage(pic.getAbsolutePath());
                            datas.add(output);
                        }
                    });
        }

        String photoRoot = fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.PHOTO) + userInfoSP.uid().get();
        File photoRootDir = new File(photoRoot);
        if (photoRootDir.exists()) {
            File[] files = photoRootDir.listFiles(file -> file.isDirectory());
            FuncList.from(files)
                    .iterate(o -> {
                        File dir = (File) o;
                        File pic = new File(dir, "avatarPic.jpg");
                        if (pic.exists()) {
                            FaceTemplateOutput output = new FaceTemplateOutput();
                            output.setType(2);
                            output.setPath(dir.getAbsolutePath());
                            output.setThumbImage(pic.getAbsolutePath());
                            datas.add(output);
                        }
                    });
        }

        return datas;
    }

    /**
     * The id lets updateFaceTemplateOutputs cancel a running load. An empty result clears the
     * saved path; otherwise, when asked, the first entry becomes the saved path.
     */
    @Background(id = "loadFaceTemplateOutputs")
    void loadFaceTemplateOutputs(boolean updateLastAvatar) {
        List<FaceTemplateOutput> outputs = getFaceTemplateOuputs();
        if (outputs.size() > 0) {
            if (updateLastAvatar) {
                systemSP.lastFaceAvatarPath().put(outputs.get(0).getPath());
            }
        } else {
            systemSP.lastFaceAvatarPath().put("");
        }
        onFaceTemplatesOutputLoaded(outputs);
    }

    /**
     * False until a load finishes; the pick-face prompt is gated on it.
     */
    private boolean faceAvatarLoaded = false;

    /**
     * On the face tab it applies the saved template, or prepares the recorder if not yet prepared;
     * with no saved path it prompts for a template.
     */
    @UiThread
    void onFaceTemplatesOutputLoaded(List<FaceTemplateOutput> outputs) {
        faceAvatarLoaded = true;
        faceMigrationAvatarAdapter.setDatas(outputs);
        faceAvatarListView.scrollToPosition(faceMigrationAvatarAdapter.getSelectedItemPos());
        if (currentTab == 2) {
            if (!TextUtils.isEmpty(systemSP.lastFaceAvatarPath().get())) {
                if (isVideoRecorderPrepared()) {
                    voipAndroidManager.changeAvatarTemplate(systemSP.lastFaceAvatarPath().get());
                } else {
                    prepareVideoRecorder(true);
                }
            } else {
                checkAndShowPickFaceDialog();
            }
        }
    }

    /**
     * Cancels any running load, interrupting it, before starting a new one, so a stale result is
     * less likely to land after this one.
     */
    public void updateFaceTemplateOutputs(boolean updateLastAvatar) {
        faceAvatarLoaded = false;
        BackgroundExecutor.cancelAll("loadFaceTemplateOutputs", true);
        loadFaceTemplateOutputs(updateLastAvatar);
    }

    /**
     * Prompts only when no template path is saved; OK launches template capture.
     */
    public void checkAndShowPickFaceDialog() {
        if (TextUtils.isEmpty(systemSP.lastFaceAvatarPath().get())) {
            dialogHandle.showOkDialog(getContext(),
                    resources.getString(R.string.torrenor_face_record),
                    resources.getString(R.string.pick_face_template),
                    resources.getString(R.string.continue_pick_face), true,
                    new DialogCallback() {
                        @Override
                        public void onOkClick() {
                            onTakeFaceTemplateButtonClick();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
        }
    }

    /**
     * Read and written only inside synchronized methods of this view.
     */
    private boolean videoRecorderPrepared = false;

    /**
     * Face mode needs a saved path and counts as prepared only when the manager returns 0; plain
     * mode is marked prepared whatever the call returns. If destroy ran meanwhile, it unprepares
     * at once; the lock is reentrant, so the nested call is allowed.
     */
    public synchronized void prepareVideoRecorder(boolean faceAvatar) {
        if (!videoRecorderPrepared) {
            Utils.debugFormat("[VideoAudioRecorderView] prepareVideoRecorder faceAvatar: %s", faceAvatar);
            if (faceAvatar) {
                if (!TextUtils.isEmpty(systemSP.lastFaceAvatarPath().get())) {
                    int ret = voipAndroidManager.prepareRecordingVideoMessage(faceAvatar,
                            fileHandler.getFaceFileDirByType(IFileHandler.FaceDir.MODEL),
                            systemSP.lastFaceAvatarPath().get());
                    if (ret == 0) videoRecorderPrepared = true;
                }
            } else {
                voipAndroidManager.prepareRecordingVideoMessage(faceAvatar, "", "");
                videoRecorderPrepared = true;
            }

            if (isDestroy()) {
                unprepareVideoRecorder();
            }
        }
    }

    /**
     * Clears the flag before calling the manager, so a repeat call does nothing.
     */
    public synchronized void unprepareVideoRecorder() {
        if (videoRecorderPrepared) {
            Utils.debug("[VideoAudioRecorderView] unprepareVideoRecorder");
            videoRecorderPrepared = false;
            voipAndroidManager.unprepareRecordingVideoMessage();
        }
    }

    public synchronized boolean isVideoRecorderPrepared() {
        return videoRecorderPrepared;
    }

    /**
     * Built and bound only once; it is made clickable so touches do not reach the views beneath.
     */
    public void showShareView(ShareMoreData data) {
        if (shareMoreView == null) {
            shareMoreView = ShareMoreView_.build(getContext());
            shareMoreView.bind(data, null);
            addView(shareMoreView);
            shareMoreView.setClickable(true);
        }
    }

    /**
     * The tab must be configured, since the button lookup returns null otherwise.
     */
    public void setTabColor(ColorStateList color, int tab) {
        RadioButton button = radioButtonMap.get(tab);
        button.setTextColor(color);
    }

    /**
     * Needs showShareView to have built the view first.
     */
    public void updateShareMoreDatas(ShareMoreData data) {
        shareMoreView.initDatas(data, null);
    }

    /**
     * Resets the current page to idle only while some recorder is recording.
     */
    public void cancel() {
        BaseRecorderView view = viewMap.get(currentTab);
        if (view != null && isRecording()) {
            view.setRecorderStatus(RecorderStatus.idle);
        }
    }
}
