/*
 * Stand-in for the vendor's downloader (me.torrenor.mobilecg.tug): a DownloadListener whose callbacks do
 * nothing, for listeners that want only some of them.
 */
package me.torrenor.mobilecg.tug;

public class TugDownloadListenerAdapter implements DownloadListener {

    @Override
    public void onDownloadSuccess(TugTask task) {
    }

    @Override
    public void onDownloadFail(TugTask task) {
    }

    @Override
    public void onDownloadProgress(TugTask task) {
    }
}
