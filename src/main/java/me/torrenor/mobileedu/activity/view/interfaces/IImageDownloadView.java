/*
 * Download progress, success and failure callbacks, each keyed by the image path string.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IImageDownloadView {

	void downloadProgress(String imagePath, int progress);

	void downloadSuccess(String imagePath, String localPath);

	void downloadFail(String imagePath, String localPath);
}
