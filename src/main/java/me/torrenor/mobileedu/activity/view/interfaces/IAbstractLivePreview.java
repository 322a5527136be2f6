/*
 * Extends the OpenGL view contract with hooks for local and peer camera frames, state and costume
 * changes, voice mode and a farewell animation.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import me.torrenor.voip.VoipImage;

public interface IAbstractLivePreview extends IOpenGLView {

	void handleMyCameraChanged(VoipImage previewFrame);

	void handlePeerCameraStateChanged(VoipImage image);

	void onStateChange();

	void playByeAnimator(Runnable action);

	void switch2Voice();

	void handlePeerCostumeChange();
}
