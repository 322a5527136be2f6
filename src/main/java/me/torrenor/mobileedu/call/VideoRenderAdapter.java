/*
 * Implements every IVideoRender method with an empty body, so a subclass or anonymous instance can
 * override only the render calls it needs while the rest do nothing.
 */
package me.torrenor.mobileedu.call;

import me.torrenor.mobileedu.gameengine.opengl.GLFlipAnimation;
import me.torrenor.voip.VoipImage;

public class VideoRenderAdapter implements IVideoRender {
	@Override
	public void render(VoipImage lastFrame, float rate, boolean useFrameScale) {

	}

	@Override
	public void setScale(float scale) {

	}

	@Override
	public void setAlpha(float alpha) {

	}

	@Override
	public void setBlurRect(int x1, int y1, int x2, int y2) {

	}

	@Override
	public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {

	}

	@Override
	public void videoChanged(boolean close) {

	}

	@Override
	public void update() {

	}
}
