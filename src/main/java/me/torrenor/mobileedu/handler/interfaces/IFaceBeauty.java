/*
 * Declares int and float conversions for face thinning; thinLevel2TransfitLevel's int result
 * matches tansfit2Drawfit's input.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IFaceBeauty {

    int thinLevel2TransfitLevel(int thinLevel, int maxThintLevel);

    float getDrawFitRate(int imageWidth, int imageHeight);

    float tansfit2Drawfit(int transfitLevel);

    float getOrientationAlpha(int phoneDirection);


}
