/*
 * Three login states as ints: 0 no, 1 in progress, 2 yes.
 */
package me.torrenor.mobileedu.constant;

public class LoginStatus {
    public static final int NO       = 0;
    public static final int ING      = 1;
    public static final int YES      = 2;
}
