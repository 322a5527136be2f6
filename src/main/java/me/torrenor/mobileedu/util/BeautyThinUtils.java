/*
 * Turns the stored face-beauty thin setting into a fraction.
 */
package me.torrenor.mobileedu.util;

import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.util.interfaces.IBeautyThinUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BeautyThinUtils implements IBeautyThinUtils {

    @Pref
    FaceBeautySP_ faceBeautySp;

    @Override
    public float getThinPercent() {
        // The default gives 0.05; otherwise the result is the level minus 5, over 100, so level 8
        // gives 0.03 and level 2 gives -0.03.
        return faceBeautySp.isDefault().get() ? 0.05F : (faceBeautySp.thinLevel().get() - 5) / 100.0F;
    }

}
