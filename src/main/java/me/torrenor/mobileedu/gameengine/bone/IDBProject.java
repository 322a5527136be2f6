/*
 * Contract for a skeleton project driven by the renderer: adding its views to rendering, setting
 * bounds and alpha, playing action or touch animations with a listener, and exposing its video
 * frame, mask frame and views.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.graphics.Rect;

import java.util.List;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.handler.CostumHandler;

public interface IDBProject {
    void addViewToRender();

    void setBorderRect(Rect rect);

    void setAlpha(float alpha);

    void reparseAnimation();

    /**
     * The annotation restricts action to CostumHandler's AnimationAction constants.
     */
    DBAnimation playAnimation(@CostumHandler.AnimationAction int action, DBAnimationListener listener);

    DBAnimation playTouchAnimation(int actionIndex, DBAnimationListener listener);

    GLYUVVideoFrame getVideoFrame();

    GLBitmapFrame getMaskFrame();

    List<GLBaseView> getViews();

    void setProjectType(int id);
}
