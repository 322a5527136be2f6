/*
 * Stand-in for the IM SDK's (com.handwin.im) upload callbacks (ImClient.httpUpload). id is the transfer id the
 * upload call gave back; success carries the server's answer body as a String.
 */
package com.handwin.im;

public interface HttpUploadListener {

    void uploadProgress(int id, long total, long done, int rfu);

    void success(int id, Object result, int rfu);

    void error(int id, int errCode, String msg, int rfu);
}
