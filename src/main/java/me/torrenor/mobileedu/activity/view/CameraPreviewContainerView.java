/*
 * Hosts the camera preview. It creates a CameraPreview as its OpenGL view manager, registers
 * itself as that preview's frame listener, and forwards display, beauty, costume and camera on/off
 * commands to it. While the surface is shown it is subscribed to the event bus, so picture taking,
 * opening and closing the costume preview, thinness changes and camera status can be triggered
 * from elsewhere without a reference to this view. Costume settings come from the CostumSP_
 * preferences; the costume handler turns the stored background key into a CostumeBackground. Every
 * forwarding method does nothing when no manager exists.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.activity.view.interfaces.ICameraPreview;
import me.torrenor.mobileedu.activity.view.interfaces.ICameraPreviewData;
import me.torrenor.mobileedu.events.BeautyThinChangeEvent;
import me.torrenor.mobileedu.events.CameraCostumePreviewCloseEvent;
import me.torrenor.mobileedu.events.CameraCostumePreviewOpenEvent;
import me.torrenor.mobileedu.events.CameraStatusEvent;
import me.torrenor.mobileedu.events.CameraTakePictureEvent;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.model.CostumeBackground;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EViewGroup
public class CameraPreviewContainerView extends BasePreviewContainerView<ICameraPreview> implements ICameraPreviewData {

    /**
     * Holds the chosen costume background key and project name. They are read each time a costume
     * is opened, not cached here.
     */
    @Pref
    CostumSP_ costumSp;

    private boolean isWeakBrightness = false;

    /**
     * Turns a stored background key into a CostumeBackground; openCloseCostume handles a null
     * result.
     */
    @Bean(CostumHandler.class)
    ICostum costumHandler;

    public CameraPreviewContainerView(Context context) {
        super(context);
    }

    public CameraPreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreviewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ICameraPreview createOpenGlViewManager() {
        // Setting this view as the listener is what routes camera frames into onPreviewFrame.
        ICameraPreview cameraPreview = CameraPreview_.getInstance_(getContext());
        cameraPreview.setPreviewListener(this);
        return cameraPreview;
    }

    @Override
    public void showSurfaceView() {
        super.showSurfaceView();
        // Lifecycle and event-bus registration follow surface visibility, and hideSurfaceView
        // undoes both, so bus events reach this view only while the surface is shown.
        registerLifeCycle();
        eventSender.register(this);
    }

    @Override
    public void hideSurfaceView() {
        super.hideSurfaceView();
        unregisterLifeCycle();
        eventSender.unregister(this);
    }

    public void setVideoAlpha(float alpha) {
        // getOpenGLViewManager can return null. This method and the other forwarding methods then
        // skip the call without error.
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setVideoAlpha(alpha);
        }
    }

    public void cancelSwitchAnim() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.cancelSwitchAnim();
        }
    }

    public void setShowCostumeAndVideo(boolean shouldShowCostume, boolean shouldShowVideo) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setShowCostumeAndVideo(shouldShowCostume, shouldShowVideo);
        }
    }

    public void stopPreview() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.stopPreview();
        }
    }

    public void startPreview() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.startPreview();
        }
    }

    public void setShowVideo(boolean b) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setShowVideo(b);
        }
    }

    public void invalidateGlSurfaceView() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.invalidate();
        }
    }

    public void setThin(int progress) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setThin(progress);
        }
    }

    public void turnOff() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.turnOff();
        }
    }

    public void turnOn() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.turnOn();
        }
    }

    public void setShowCostume(boolean b) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setShowCostume(b);
        }
    }

    public boolean isShowCostume() {
        // Reports false when no manager exists.
        boolean flag = false;
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            flag = cameraPreview.isShowCostume();
        }
        return flag;
    }

    public void performCostumeClick() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            // The animation plays only while the costume is shown; otherwise the click has no
            // effect.
            if (cameraPreview.isShowCostume()) {
                cameraPreview.playAnimation(1);
            }
        }
    }

    public void setCostumBackground(CostumeBackground costumeBackground) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setCostumBackground(costumeBackground);
        }
    }

    /**
     * Forwards to the manager's addView; removeCameraVoipDataCallback is its counterpart and calls
     * removeView.
     */
    public void addCameraVoipDataCallback() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.addView();
        }
    }

    public void removeCameraVoipDataCallback() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.removeView();
        }
    }

    public void destroy() {
        // Only the manager is destroyed here. The bus and lifecycle registrations are removed only
        // by hideSurfaceView.
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.destroy();
        }
    }

    @Override
    public void onPreviewFrame(VoipImage image) {
        if (image.isDarkness) {
            if (!isWeakBrightness) {
            }
        } else {
            isWeakBrightness = false;
        }
    }

    public void setProjectName(String dbProject) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setProjectName(dbProject);
        }
    }

    public void setProjectName(String dbProject, boolean forcePlay) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.setProjectName(dbProject, forcePlay);
        }
    }

    public void translate(int offset) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.translate(offset);
        }
    }

    @Subscribe
    public void takePicture(CameraTakePictureEvent event) {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.takePicture();
        }
    }

    public void closeGaussBlur() {
        ICameraPreview cameraPreview = getOpenGLViewManager();
        if (cameraPreview != null) {
            cameraPreview.closeGaussBlur();
        }
    }

    public void openCloseCostume(boolean bool) {
        Utils.debug("openCloseCostume " + bool);
        // The background is applied only when the key resolves. The project name is set next and
        // visibility last, so the costume is configured before it is shown. For example,
        // openCloseCostume(false) still reloads the background and project but hides the costume.
        CostumeBackground costumeBackground = costumHandler.getCostumBackground(costumSp.background().get());
        if (costumeBackground != null) {
            setCostumBackground(costumeBackground);
        }
        setProjectName(costumSp.dbProject().get());
        setShowCostume(bool);
    }

    @Subscribe
    public void openCostumePreview(CameraCostumePreviewOpenEvent event) {
        // Unlike openCloseCostume, this passes the resolved background even when it is null.
        setCostumBackground(costumHandler.getCostumBackground(costumSp.background().get()));
        setProjectName(costumSp.dbProject().get());
        setShowCostume(true);
    }

    @Subscribe
    public void closeCostumePreview(CameraCostumePreviewCloseEvent event) {
        // Only hides the costume; the background and project name stay set for the next open.
        setShowCostume(false);
    }

    @Subscribe
    public void beautyThinChange(BeautyThinChangeEvent event) {
        // The event's value is passed straight to the manager as the thinness progress.
        setThin(event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCameraStatus(CameraStatusEvent event) {
        if (event.getData()) {
            turnOn();
        } else {
            turnOff();
        }
    }
}
