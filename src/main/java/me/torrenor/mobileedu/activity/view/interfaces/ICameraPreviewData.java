/*
 * Receives each camera frame as a VoipImage and is registered through
 * ICameraPreview.setPreviewListener.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import me.torrenor.voip.VoipImage;

public interface ICameraPreviewData {

	void onPreviewFrame(VoipImage previewFrame);

}
