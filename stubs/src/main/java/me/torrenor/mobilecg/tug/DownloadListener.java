/*
 * Stand-in for the vendor's downloader (me.torrenor.mobilecg.tug): the callbacks of one download. They come
 * on the downloader's thread.
 */
package me.torrenor.mobilecg.tug;

public interface DownloadListener {

    void onDownloadSuccess(TugTask task);

    void onDownloadFail(TugTask task);

    void onDownloadProgress(TugTask task);
}
