/*
 * Stand-in for the vendor's downloader (me.torrenor.mobilecg.tug): one download, from url to localPath.
 */
package me.torrenor.mobilecg.tug;

public class TugTask {

    private final String url;
    private final String localPath;

    TugTask(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }
}
