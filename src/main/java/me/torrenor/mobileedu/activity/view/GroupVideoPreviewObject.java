/*
 * Holds everything drawn for one member's tile in the group video preview: a solid background
 * frame, a live YUV video frame, an optional costume project item, the tile's original and scaled
 * rectangles, an animator and the member info. setViewsBorderRect and addToRenderer forward to
 * whichever of the three visuals is set, skipping null ones. setCostumeEnabled switches between
 * the live video and the costume. setVideoFrame returns this so calls can be chained.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.gameengine.opengl.GLAnimator;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.model.MemberInfo;

public class GroupVideoPreviewObject {

    private GLSolidRectFrame background;
    private YUVVideoDisplayItemImp videoFrame;
    /**
     * Decoded lazily on the first setVideoFrame call and reused for every later frame.
     */
    private BitmapData maskBitmap;

    public YUVVideoDisplayItemImp getVideoFrame() {
        return videoFrame;
    }

    public GroupVideoPreviewObject setVideoFrame(YUVVideoDisplayItemImp videoFrame) {
        this.videoFrame = videoFrame;

        // The mask is decoded once per object and attached to every frame set here.
        if (maskBitmap == null){
            // Resources come from the MainApp_ instance, not from a context passed in.
            Bitmap b = BitmapFactory.decodeResource(MainApp_.getInstance().getResources(), R.drawable.ic_camera_background);
            maskBitmap = new BitmapData("livemask",b);
        }
        // Passing null clears the frame but still decodes the mask.
        if (videoFrame != null)
            videoFrame.setMaskBitmap(maskBitmap);

        return this;
    }

    public Rect getScaledRect() {
        return scaledRect;
    }

    public void setScaledRect(Rect scaledRect) {
        this.scaledRect = scaledRect;
    }

    public Rect getOriginRect() {
        return originRect;
    }

    public void setOriginRect(Rect originRect) {
        this.originRect = originRect;
    }

    private Rect scaledRect;
    private Rect originRect;
    private DBProjectDisplayItemImp dbproject;
    /**
     * Starts false.
     */
    private boolean projectFinished = false;

    public DBProjectDisplayItemImp getDbproject() {
        return dbproject;
    }

    public void setDbproject(DBProjectDisplayItemImp dbproject) {
        this.dbproject = dbproject;
    }

    public boolean isProjectFinished() {
        return projectFinished;
    }

    public void setProjectFinished(boolean projectFinished) {
        this.projectFinished = projectFinished;
    }

    private MemberInfo memberInfo;
    private GLAnimator animator;
    public void setMemberInfo(MemberInfo m){
        this.memberInfo = m;
    }
    public MemberInfo getMemberInfo(){
        return this.memberInfo;
    }
    /**
     * The window rectangle bounds the video and the background; the video rectangle bounds only
     * the costume project.
     */
    public void setViewsBorderRect(Rect windowBorderRect,Rect videoBorderRect){
        if (videoFrame != null)
            videoFrame.setBorderRect(windowBorderRect);
        if (dbproject != null)
            dbproject.setBorderRect(videoBorderRect);
        if (background != null)
            background.setBorderRect(windowBorderRect);
    }

    public GLSolidRectFrame getBackground() {
        return background;
    }

    public void setBackground(GLSolidRectFrame background) {
        this.background = background;
    }

    public GLAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(GLAnimator animator) {
        this.animator = animator;
    }

    /**
     * Background is added before the project and the video frame. The project uses addViewToRender
     * and does not receive the renderer.
     */
    public void addToRenderer(GLBaseRenderer renderer){
        if (background != null)
            background.addToRenderer(renderer);
        if (dbproject != null)
            dbproject.addViewToRender();
        if (videoFrame != null)
            videoFrame.addToRenderer(renderer);
    }

    public void setCostumeEnabled(boolean enabled) {

        // either the live video or the costume project is shown, never both
        if (videoFrame != null)
            videoFrame.setActive(!enabled);

        if (dbproject != null)
            dbproject.setActive(enabled);
    }

    private boolean lastFrameIsFront;
    public void setLastFrameIsFront(boolean frontFrame) {
        lastFrameIsFront = frontFrame;
    }
    public boolean isLastFrameIsFront(){
        return lastFrameIsFront;
    }
}
