package me.torrenor.mobileedu.model;

/**
 * One face of the emoji panel: its drawable id, the drawable's name and the alias sent in text.
 */
public class FaceData {

    private int id;
    private String resName;
    private String alias;

    public FaceData(int id, String resName, String alias) {
        this.id = id;
        this.resName = resName;
        this.alias = alias;
    }

    public int getId() {
        return id;
    }

    public String getResName() {
        return resName;
    }

    public String getAlias() {
        return alias;
    }
}
