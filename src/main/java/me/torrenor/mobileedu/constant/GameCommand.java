/*
 * Five int command codes numbered 0 through 4 with no gaps; each name maps to exactly one number,
 * so a new command needs the next free value.
 */
package me.torrenor.mobileedu.constant;

public class GameCommand {

    /**
     * 发射动车
     */
    public static final int CATCH = 0;

    /**
     * 释放动车
     */
    public static final int RELEASE = 1;

    /**
     * 走位（切换上下）
     */
    public static final int DISTURB = 2;

    /**
     * 秀一下
     */
    public static final int SHOWOFF = 3;

    /**
     * 走位（瞬移）
     */
    public static final int FREE = 4;
}
