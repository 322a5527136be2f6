/*
 * Drawing target for one video stream: render draws a VoipImage with a radius and a first-show
 * flag, while the other methods adjust alpha, scale, blur area and a flip animation.
 */
package me.torrenor.mobileedu.call;

import me.torrenor.mobileedu.gameengine.opengl.GLFlipAnimation;
import me.torrenor.voip.VoipImage;

public interface IVideoRender {

    void render(VoipImage image, float radius, boolean firstShow);

    void setAlpha(float alpha);

    void setScale(float scale);

    void startFlipAnimation(GLFlipAnimation.CallBack callBack);

    void setBlurRect(int cameraWidth, int cameraHeight, int width, int height);

    void videoChanged(boolean videoCall);

    void update();
}
