package me.torrenor.mobileedu.bean;

/**
 * A face template the user made: type 1 from an avatar, 2 from a photo; its folder (path) and the
 * picture shown for it.
 */
public class FaceTemplateOutput {

    private int type;
    private String path;
    private String thumbImage;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }
}
