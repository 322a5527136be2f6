package me.torrenor.mobileedu.database.entity;

/**
 * The server sends sex as a number and the code indexes values() with it, so the order is fixed:
 * 0 male, 1 female, 2 unknown. getType() gives the same number.
 */
public enum Gender {
    MALE(0),
    FEMALE(1),
    UNKNOWN(2);

    private final int type;

    Gender(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
