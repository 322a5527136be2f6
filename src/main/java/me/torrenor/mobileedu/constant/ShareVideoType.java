/*
 * Integer codes that tell a normal video share from an interactive one.
 */
package me.torrenor.mobileedu.constant;

public class ShareVideoType {
    public static final int NORMAL = 0;//普通分享
    public static final int INTERACTIVE = 1;//互动分享
}
