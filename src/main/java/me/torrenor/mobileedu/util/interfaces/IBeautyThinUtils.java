/*
 * Declares one getter that returns a float thinning percentage.
 */
package me.torrenor.mobileedu.util.interfaces;

public interface IBeautyThinUtils {

    public float getThinPercent();

}
