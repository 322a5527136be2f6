/*
 * Packs group settings into one int as bit flags: bit 2 marks pinned-to-top and bit 4 marks
 * do-not-disturb, so both can be on at once. Each static helper tests, sets or clears one flag and
 * leaves every other bit as it was.
 */
package me.torrenor.mobileedu.constant;

/**
 * 群设置（按位组合）
 */
public class GroupSettingType {

    public static final int NORMAL = 0; // 正常(普通消息接收)
    public static final int TOP = 1 << 2; // 4,置顶
    public static final int NOT_DISTURB = 1 << 4; // 16, 免打扰
    /**
     * Adding works only because the two flags use separate bits; the result equals NOT_DISTURB |
     * TOP.
     */
    public static final int BOTH = NOT_DISTURB + TOP; // 20


    /**
     * Example: 20 & 4 = 4 > 0, so BOTH counts as top, while 16 & 4 = 0 does not.
     */
    public static boolean isTop(int gs) {
        return (gs & TOP) > 0;
    }

    public static int setTop(int gs) {
        return (gs | TOP);
    }

    public static int unsetTop(int gs) {
        return (gs & (~TOP));
    }

    public static boolean isNotDisturb(int gs) {
        return (gs & NOT_DISTURB) > 0;
    }

    public static int setNotDisturb(int gs) {
        return (gs | NOT_DISTURB);
    }

    public static int unsetNotDisturb(int gs) {
        return (gs & (~NOT_DISTURB));
    }
}
