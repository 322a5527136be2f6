/*
 * Two integer codes for a share channel, SMS or WEIBO.
 */
package me.torrenor.mobileedu.constant;

public class ShareType {
    public static final int SMS = 0;
    public static final int WEIBO = 1;
}
