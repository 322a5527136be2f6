/*
 * Stand-in for the IM SDK's (com.handwin.im) download callbacks (ImClient.httpDownload). success carries the
 * local path of the file.
 */
package com.handwin.im;

public interface HttpDownloadListener {

    void downloadProgress(int id, long total, long done, int rfu);

    void success(int id, Object result, int rfu);

    void error(int id, int errCode, String msg, int rfu);
}
