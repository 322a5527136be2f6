package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The settings of a costume (its info.json): its version, how wide it is drawn against the face
 * rect and how far it is moved (both as fractions of the rect), the texts that show the user's
 * name, and the animations a touch plays.
 */
public class CostumeInfo {

    @JSONField(name = "version")
    private int version;

    @JSONField(name = "scale_width")
    private float scaleWidth = 1f;

    @JSONField(name = "offset_x")
    private float offsetX;

    @JSONField(name = "offset_y")
    private float offsetY;

    @JSONField(name = "user_name_text")
    private CostumeTextAttr[] userNameTextAttr = new CostumeTextAttr[0];

    @JSONField(name = "click_animations")
    private String[] clickAnimations = new String[0];

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    public void setScaleWidth(float scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Never null.
     */
    public CostumeTextAttr[] getUserNameTextAttr() {
        return userNameTextAttr == null ? new CostumeTextAttr[0] : userNameTextAttr;
    }

    public void setUserNameTextAttr(CostumeTextAttr[] userNameTextAttr) {
        this.userNameTextAttr = userNameTextAttr;
    }

    /**
     * Never null.
     */
    public String[] getClickAnimations() {
        return clickAnimations == null ? new String[0] : clickAnimations;
    }

    public void setClickAnimations(String[] clickAnimations) {
        this.clickAnimations = clickAnimations;
    }
}
