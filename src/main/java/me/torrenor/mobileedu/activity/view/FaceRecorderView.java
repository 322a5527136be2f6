/*
 * Video-recorder variant that uses a FacePreview as its camera preview. createPreviewView builds
 * the preview with the container colour and a bottom margin equal to the recorder bar height.
 * Showing the preview registers the camera listener, marks OpenGL as running and plays the show
 * animation; only when that animation ends does startPreview prepare the recorder. Hiding reverses
 * this, and stops the preview only when destroyPreview is set. startPreview and stopPreview run
 * one at a time on the "video_record" background queue, so prepare and unprepare never overlap.
 * Recording starts only when a face avatar path is saved; otherwise the pick-face dialog is shown.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_video_recorder)
public class FaceRecorderView extends BaseVideoRecorderView {
    private FacePreview receordPreview;

    @ContextEvent
    ILiveActivity liveActivity;

    @Pref
    SystemSP_ systemSP;

    public FaceRecorderView(Context context) {
        super(context);
    }

    public FaceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    @Override
    void afterViews() {
        super.afterViews();
    }

    @Override
    protected int getConfigColor() {
        return getResources().getColor(R.color.face_recorder_color);
    }

    @Override
    protected View createPreviewView() {
        // build already calls onFinishInflate, so the preview's helper fields are set before it is
        // configured here.
        receordPreview = FacePreview_.build(getContext());
        receordPreview.setPreviewBackgroundColor(getPreviewContainerColor());
        // The margin equals the recorder bar height, so the face frame is placed above the bar.
        receordPreview.setVideoMarginBottom(getResources().getDimensionPixelSize(R.dimen.face_recorder_bar_h));

        receordPreview.showSurfaceView();
        return receordPreview;
    }

    @Override
    public void destroyPreviewView(boolean destroyPreview) {
        super.destroyPreviewView(destroyPreview);
        receordPreview.hideSurfaceView();
    }

    @Override
    protected void startVideoRecording() {
        // check avatar
        if (!TextUtils.isEmpty(systemSP.lastFaceAvatarPath().get())) {
            // Reached only when a face avatar path is stored; with an empty path, the user is
            // asked to pick a face instead.
            super.startVideoRecording();
        }
        else {
            if (videoAudioRecorderView != null) {
                updatePreviewCostume();

                videoAudioRecorderView.checkAndShowPickFaceDialog();
            }
        }
    }

    @Override
    public void showPreviewView(boolean start, boolean forAvatar) {
        // The isPreviewShow check makes a repeated call a no-op, so the listener is not registered
        // twice and the animation does not restart.
        if (receordPreview != null && !isPreviewShow()) {
            Utils.debug("[FaceRecorderView] showPreviewView");

            stopVideoAudioPlay();

            setIsPreviewShow(true);
            receordPreview.setVisibility(VISIBLE);
            receordPreview.startPreview();
            liveActivity.setOpenglRunning(true);

            receordPreview.playPreviewShowAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The recorder is prepared only after the show animation has finished.
                    startPreview(start);
                }
            });
        }
    }

    @Override
    public void hidePreviewView(boolean destroyPreview) {
        if (previewContainer != null && isPreviewShow()) {
            setIsPreviewShow(false);
            liveActivity.setOpenglRunning(false);

            restartVideoPlay();

            playFadeAinimation(previewContainer, false);

            receordPreview.stopPreview();
            // The listener is passed only when destroyPreview is set; a plain hide stops camera
            // images but leaves the recorder prepared.
            receordPreview.playPreviewHideAnimation(!destroyPreview ? null :new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    stopPreview();
                }
            });
        }
        else if (destroyPreview) {
            // If the preview is already hidden, a destroy request still stops the preview, without
            // an animation.
            stopPreview();
        }
    }

    @Override
    protected void playRecordPreviewAnimation(boolean zoomIn) {
        if (receordPreview != null) {
            receordPreview.playRecordPreviewAnimation(zoomIn);
        }
    }

    @Override
    protected void playFadeAinimation(View fadeView, boolean appear) {
        // The fade is done as an immediate visibility switch between VISIBLE and GONE.
        fadeView.setVisibility(appear ? VISIBLE : GONE);
    }

    @Override
    protected IconFontTextView createCameraSwitchButton() {
        return null;
    }

    @Override
    protected int getPreviewContainerColor() {
        return getResources().getColor(R.color.bg_chat_list);
    }

    @Override
    @Background(serial = "video_record")
    void startPreview(boolean start) {
        if (videoAudioRecorderView != null) {
            // Runs on the serial "video_record" queue, so this prepare cannot interleave with an
            // unprepare queued by stopPreview.
            videoAudioRecorderView.prepareVideoRecorder(true);
        }
        super.startPreview(start);
    }

    @Override
    @Background(serial = "video_record")
    void stopPreview() {
        // The base preview is stopped first, and only then is the recorder unprepared.
        super.stopPreview();

        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.unprepareVideoRecorder();
        }
    }

    @Override
    protected int getVideoType() {
        return 2;
    }

    @Override
    protected int getAlertBgResId() {
        // A burned message uses the burn toast background; anything else uses the face-record one.
        return isBurned ? R.drawable.shape_bg_burn_toast :  R.drawable.shape_bg_face_record_toast;
    }

    @Override
    protected int getRecordButtonBgRes() {
        return R.drawable.face_recorder_inner_circle;
    }

    @Override
    public ColorStateList getTabColor() {
        return getResources().getColorStateList(R.color.selector_color_face_recorder_bottom_text);
    }
}
