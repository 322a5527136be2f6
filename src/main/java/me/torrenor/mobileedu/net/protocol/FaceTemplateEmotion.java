package me.torrenor.mobileedu.net.protocol;

/**
 * The face-template pack to download: its zip URL and hash.
 */
public class FaceTemplateEmotion {
    private String download;
    private String hashcode;

    public String getDownload() {
        return download;
    }

    public String getHashcode() {
        return hashcode;
    }
}
