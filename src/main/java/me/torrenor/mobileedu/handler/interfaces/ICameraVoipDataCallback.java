/*
 * Receives VoipImage frames from the preview and from decoding, plus a flag when the remote video
 * changes.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.voip.VoipImage;

public interface ICameraVoipDataCallback {

	public void onVoipPreviewDataCallback(VoipImage voipImage);

	public void onVoipDecodedDataCallback(VoipImage voipImage);

	public void remoteVideoChanged(boolean isChanged);

}
