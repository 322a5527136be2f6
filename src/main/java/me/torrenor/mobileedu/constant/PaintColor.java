/*
 * Two int paint color codes: 0 for red, 1 for blue.
 */
package me.torrenor.mobileedu.constant;

public class PaintColor {
    public final static int RED = 0;
    public final static int BLUE = 1;
}
