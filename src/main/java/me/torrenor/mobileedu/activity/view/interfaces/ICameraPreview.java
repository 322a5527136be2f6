/*
 * Contract for a camera preview. setPreviewListener registers the ICameraPreviewData that receives
 * frames. The orientation, thin, on/off and start/stop methods return the preview itself, so calls
 * can be chained. The remaining members return nothing, apart from isShowCostume. They toggle
 * costume and video display, blur, the projection rectangle and its label, translation, alpha,
 * masking and capture.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.graphics.Rect;

import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.model.CostumeBackground;

public interface ICameraPreview extends IOpenGLView {

    ICameraPreview setPreviewListener(ICameraPreviewData previewListener);

    ICameraPreview setOrientation(int degree);

    /** 以OpenGL绘制的方式，在surfaceView之上显示图像 */
    void addView();

    /** 在主渲染循环中，屏蔽该View的绘制 */
    void removeView();

    /** 在主渲染循环中，安排该View的绘制 */
    void invalidate();

    ICameraPreview turnOn();

    ICameraPreview turnOff();

    ICameraPreview startPreview();

    ICameraPreview stopPreview();

    /**
     * Accepts only the int values allowed by the CostumHandler.AnimationAction annotation, which
     * lint checks at build time.
     */
    void playAnimation(@CostumHandler.AnimationAction int action);

    ICameraPreview setThin(int thin);

    void setCostumBackground(CostumeBackground costumeBackground);

    void setShowVideo(boolean showVideo);

    void setShowCostume(boolean showCostume);

    /**
     * Sets both display flags in one call instead of going through the two separate setters above.
     */
    void setShowCostumeAndVideo(boolean showCostume, boolean showVideo);

    void destroy();

    boolean isShowCostume();

    void openGaussBlur(int blurAmount);

    void resetProjectRect(Rect rect);

    void translate(int v);

    void moveToZero();

    void setVideoAlpha(float alphaValue);

    void setVisibility(boolean visible);

    void cancelSwitchAnim();

    /**
     * Counterpart of openGaussBlur. It takes no amount.
     */
    void closeGaussBlur();

    void takePicture();

    void setMaskBitmap(BitmapData bitmapDataBak);

    /**
     * 设置投影上文字
     * @param projectName
     */
    void setProjectName(String projectName);
    /**
     * 设置投影上文字
     * @param projectName 姓名
     * @param baseOnSecret  是否基于密语
     */
    void setProjectName(String projectName, boolean baseOnSecret);
}
