/*
 * Four int media type codes from 0 to 3, with 0 meaning none.
 */
package me.torrenor.mobileedu.constant;

public class MediaType {
    public static final int NONE  = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO_ONLY = 3;
}
