/*
 * Reads two flags from a group video status int: bit 0 for costumes and bit 1 for video. Each
 * check masks one bit and compares it with that bit's own value, so status 3 enables both and
 * status 2 only video.
 */
package me.torrenor.mobileedu.constant;

public class GroupVideoInfo {

    // groupVideoStatus
    final public static int VIDEO_COSTUME_STATUS = 1;
    final public static int VIDEO_STATUS = 2;

    public static boolean isCostumeEnable(int groupVideoStatus) {
        return (groupVideoStatus & VIDEO_COSTUME_STATUS) == 1;
    }


    public static boolean isVideoEnable(int groupVideoStatus) {
        return (groupVideoStatus & VIDEO_STATUS) == 2;
    }
}
