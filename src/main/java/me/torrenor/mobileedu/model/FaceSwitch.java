package me.torrenor.mobileedu.model;

/**
 * One tab of the emoji panel's switch bar: 0 is the static faces, the others GIF sets. btnResId is
 * its icon; one tab is selected at a time.
 */
public class FaceSwitch {

    private int id;
    private String name;
    private int btnResId;
    private boolean select;

    public FaceSwitch(int id, String name, int btnResId, boolean select) {
        this.id = id;
        this.name = name;
        this.btnResId = btnResId;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBtnResId() {
        return btnResId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
