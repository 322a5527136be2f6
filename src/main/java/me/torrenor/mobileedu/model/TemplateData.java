package me.torrenor.mobileedu.model;

/**
 * A beauty filter template: its index (what the camera is told), name, alias (the key of its
 * strength), the icon-font name of its icon, its colour, its strength, and the list's selection,
 * border and enabled states.
 */
public class TemplateData {

    private int index;
    private String name;
    private String alias;
    private String fontName;
    private boolean select;
    private boolean showBorder;
    private int strength;
    private int color;
    private boolean enable = true;

    public TemplateData(int index, String name, String alias, String fontName, boolean select,
                        boolean showBorder, int strength, int color) {
        this.index = index;
        this.name = name;
        this.alias = alias;
        this.fontName = fontName;
        this.select = select;
        this.showBorder = showBorder;
        this.strength = strength;
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getColor() {
        return color;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
