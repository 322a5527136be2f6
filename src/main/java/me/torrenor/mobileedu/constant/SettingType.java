/*
 * Packs contact or conversation flags into one int, one bit per flag, with NORMAL (zero) meaning
 * no flag is set. Each flag has a test, a set and an unset helper. The helpers are pure functions,
 * so callers must keep the int they return.
 */
package me.torrenor.mobileedu.constant;

public class SettingType {
    public static final int NORMAL = 0x00;
    public static final int GREY = 0x01;
    public static final int BLACK = 0x02;
    public static final int TOP = 0x04;
    public static final int STAR = 0x08;
    public static final int NODISTURB = 0x10;//消息免打扰
    public static final int INACTIVATE = 0x20;//是否未激活

    /**
     * Any nonzero AND counts as set, and the result is never negative because every flag is a low
     * positive bit. For example, 0x05 (GREY|TOP) gives true here.
     */
    public static boolean isGrey(int state) {
        return (state & GREY) > 0;
    }

    public static int setGrey(int state) {
        return state | GREY;
    }

    public static int unsetGrey(int state) {
        // Clearing changes only this bit: 0x05 becomes 0x04, and a bit that is already clear stays
        // clear.
        return state & ~GREY;
    }

    public static boolean isBlack(int state) {
        return (state & BLACK) > 0;
    }

    public static int setBlack(int state) {
        return state | BLACK;
    }

    public static int unsetBlack(int state) {
        return state & ~BLACK;
    }

    public static boolean isTop(int state) {
        return (state & TOP) > 0;
    }

    public static int setTop(int state) {
        return state | TOP;
    }

    public static int unsetTop(int state) {
        return state & ~TOP;
    }

    public static boolean isStar(int state) {
        return (state & STAR) > 0;
    }

    public static int setStar(int state) {
        return state | STAR;
    }

    public static int unsetStar(int state) {
        return state & ~STAR;
    }

    public static boolean isNoDisturb(int state) {
        return (state & NODISTURB) > 0;
    }

    public static int setNoDisturb(int state) {
        return state | NODISTURB;
    }

    public static int unsetNoDisturb(int state) {
        return state & ~NODISTURB;
    }
}
