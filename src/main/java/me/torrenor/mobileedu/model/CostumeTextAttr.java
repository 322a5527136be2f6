package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A costume display that shows the user's name: the display's name in the skeleton, and the
 * text's size and colour ("#RRGGBB").
 */
public class CostumeTextAttr {

    @JSONField(name = "display_name")
    private String displayName;

    @JSONField(name = "text_size")
    private float textSize;

    @JSONField(name = "text_color")
    private String textColor;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
