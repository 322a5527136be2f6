package me.torrenor.mobileedu.model;

/**
 * An action cell after the members in the group member grid: type 1 adds members, type 2 removes
 * them (owner only). iconRes is its drawable.
 */
public class ContactActionItem {

    private int type;
    private int iconRes;

    public ContactActionItem(int type, int iconRes) {
        this.type = type;
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }
}
