package me.torrenor.mobileedu.model;

/**
 * A member shown in a group video: its id in the call (the member number), whether it is the
 * user, and the costume it shows.
 */
public class MemberInfo {

    private int id;
    private boolean self;
    private String costumeName;
    private boolean costumeEnabled;

    public MemberInfo(int id, boolean self, String costumeName, boolean costumeEnabled) {
        this.id = id;
        this.self = self;
        this.costumeName = costumeName;
        this.costumeEnabled = costumeEnabled;
    }

    public int getId() {
        return id;
    }

    public boolean isSelf() {
        return self;
    }

    public String getCostumeName() {
        return costumeName;
    }

    public void setCostumeName(String costumeName) {
        this.costumeName = costumeName;
    }

    public boolean isCostumeEnabled() {
        return costumeEnabled;
    }

    public void setCostumeEnabled(boolean costumeEnabled) {
        this.costumeEnabled = costumeEnabled;
    }

    /**
     * True when the given costume or its on/off state differs from this member's.
     */
    public boolean isCostumeChanged(String costumeName, boolean costumeEnabled) {
        boolean sameName = this.costumeName == null ? costumeName == null : this.costumeName.equals(costumeName);
        return !sameName || this.costumeEnabled != costumeEnabled;
    }

    @Override
    public String toString() {
        return "MemberInfo{" +
                "id=" + id +
                ", self=" + self +
                ", costumeName='" + costumeName + '\'' +
                ", costumeEnabled=" + costumeEnabled +
                '}';
    }
}
