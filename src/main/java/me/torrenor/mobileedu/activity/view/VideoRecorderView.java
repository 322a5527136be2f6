/*
 * Shows the camera preview for video recording and keeps the camera, the costume overlay and the
 * recorder in step with the preview's lifecycle. createPreviewView builds the preview container
 * and applies the saved costume setting. When the preview becomes visible, the VoIP data callback
 * is added and the preview starts. Hiding stops the preview before the base class hides it.
 * Destroying tears the container down and forgets it. Starting and stopping the preview run one
 * after another on the serial background executor "video_record", so recorder preparation and
 * release never overlap.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;

/**
 * The video page of the recorder panel: records with the camera, shown through a
 * CameraPreviewContainerView that can dress the user in the saved costume.
 */
@EViewGroup(R.layout.view_video_recorder)
public class VideoRecorderView extends BaseVideoRecorderView {

    /**
     * Set by createPreviewView and null before that call.
     */
    private CameraPreviewContainerView cameraPreview;

    public VideoRecorderView(Context context) {
        super(context);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    @Override
    void afterViews() {
        super.afterViews();
    }

    @Override
    protected View createPreviewView() {
        // The generated subclass is built here, and the surface is shown before the costume is
        // applied, so the overlay has a surface to draw on.
        cameraPreview = CameraPreviewContainerView_.build(getContext());
        cameraPreview.showSurfaceView();
        updatePreviewCostume();
        return cameraPreview;
    }

    @Override
    protected void updatePreviewCostume() {
        if (cameraPreview != null) {
            cameraPreview.openCloseCostume(costumSP.enable().get());
        }
    }

    @Override
    public void showPreviewView(boolean start, boolean forAvatar) {
        // The shown state is captured before super changes it, so the camera is only started on a
        // real hidden-to-shown change; a second call while already shown does nothing extra.
        boolean wasShown = isPreviewShow();
        super.showPreviewView(start, forAvatar);
        if (!wasShown && isPreviewShow() && cameraPreview != null) {
            updatePreviewCostume();
            cameraPreview.addCameraVoipDataCallback();
            cameraPreview.startPreview();
        }
    }

    @Override
    public void hidePreviewView(boolean destroyPreview) {
        // Preview and callback are stopped while the base class still reports the preview as
        // shown; after super runs, isPreviewShow may be false and they would stay running.
        if (cameraPreview != null && isPreviewShow()) {
            cameraPreview.stopPreview();
            cameraPreview.removeCameraVoipDataCallback();
        }
        super.hidePreviewView(destroyPreview);
    }

    @Override
    public void destroyPreviewView(boolean destroyPreview) {
        super.destroyPreviewView(destroyPreview);
        // The field is cleared so that the costume update and the show and hide steps skip the
        // container until createPreviewView builds a new one.
        if (cameraPreview != null) {
            cameraPreview.hideSurfaceView();
            cameraPreview.destroy();
            cameraPreview = null;
        }
    }

    @Override
    @Background(serial = "video_record")
    void startPreview(boolean start) {
        // The recorder is prepared before the base preview starts. stopPreview undoes the same
        // steps in reverse order, and the shared serial name keeps the two from running at once.
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.prepareVideoRecorder(false);
        }
        super.startPreview(start);
    }

    @Override
    @Background(serial = "video_record")
    void stopPreview() {
        // The base preview is stopped first, and only then is the recorder released; this mirrors
        // startPreview.
        super.stopPreview();
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.unprepareVideoRecorder();
        }
    }

    @Override
    public ColorStateList getTabColor() {
        return getResources().getColorStateList(R.color.selector_color_video_recorder_bottom_text);
    }
}
