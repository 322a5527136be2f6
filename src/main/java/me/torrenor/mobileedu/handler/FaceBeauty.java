/*
 * Turns a slimming level and a device rotation into a drawing scale factor, and converts between
 * that factor and a stored integer form. getDrawFitRate builds a width factor around the neutral
 * level 10. It then blends that factor toward its inverse using getOrientationAlpha, which rises
 * from 0 at 0 and 180 degrees to 1 at 90 and 270 degrees. thinLevel2TransfitLevel and
 * tansfit2Drawfit convert between the factor and an integer offset by 15.
 */
package me.torrenor.mobileedu.handler;

import me.torrenor.mobileedu.handler.interfaces.IFaceBeauty;

import org.androidannotations.annotations.EBean;

@EBean
public class FaceBeauty implements IFaceBeauty {

    /**
     * Example: level 20 at orientation 0 gives a factor of 1.15, so the result is round(15 + 15) =
     * 30, and tansfit2Drawfit(30) returns 1.15 again.
     */
    @Override
    public int thinLevel2TransfitLevel(int thinLevel, int orientation) {
        return Math.round(15 + (getDrawFitRate(thinLevel, orientation) - 1) * 100);
    }

    /**
     * Triangle wave over each quarter turn. Example: 45 and 135 both give 0.5, and -450 folds to
     * 90 and gives 1.
     */
    @Override
    public float getOrientationAlpha(int orientation) {
        int oMidTem = Math.abs(orientation) % 360;
        float drawFitAlpha;
        if (oMidTem >= 0 && oMidTem < 90) {
            drawFitAlpha = oMidTem * 1.0f / 90;
        } else if (oMidTem >= 90 && oMidTem < 180) {
            drawFitAlpha = (180 - oMidTem) * 1.0f / 90;
        } else if (oMidTem >= 180 && oMidTem < 270) {
            drawFitAlpha = (oMidTem - 180) * 1.0f / 90;
        } else {
            drawFitAlpha = (360 - oMidTem) * 1.0f / 90;
        }
        return drawFitAlpha;
    }

    /**
     * Levels above 10 widen by 0.15 per 10 steps, and levels below narrow by 0.05 per 10 steps:
     * level 20 gives a width of 1.15 and level 0 gives 0.95. At 90 degrees the result is the
     * inverse, so level 20 yields about 0.87.
     */
    @Override
    public float getDrawFitRate(int thinLevel, int orientation) {
        int midValue = 10;
        float drawFitW;
        if (thinLevel > midValue) {
            drawFitW = 1.0f + (thinLevel - midValue) * 1.0f / midValue * 0.14999998f;
        } else {
            drawFitW = 1.0f + (thinLevel - midValue) * 1.0f / midValue * 0.050000012f;
        }
        float drawFitH = 1.0f / drawFitW;
        float alpha = getOrientationAlpha(orientation);
        // blend from the width factor towards its inverse as the device rotates
        return drawFitW - (drawFitW - drawFitH) * alpha;
    }

    /**
     * Zero is treated as unset and maps to 1.0 rather than the 0.85 the formula would give. Any
     * other value v gives 1 + (v - 15) / 100.
     */
    @Override
    public float tansfit2Drawfit(int fitRate) {
        float result = 1.0f;
        if (fitRate != 0) {
            result = 1.0f + (fitRate - 15) / 100.0f;
        }
        return result;
    }
}
