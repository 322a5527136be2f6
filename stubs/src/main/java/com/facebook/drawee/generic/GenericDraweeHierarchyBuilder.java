// Stand-in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchyBuilder (small working
// replacement of Fresco).
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {

    public static final int DEFAULT_FADE_DURATION = 300;

    private int fadeDuration = DEFAULT_FADE_DURATION;
    private ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private Drawable placeholderImage;
    private Drawable failureImage;
    private RoundingParams roundingParams;

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.actualImageScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable) {
        this.placeholderImage = drawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable drawable) {
        this.failureImage = drawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        return this;
    }

    int getFadeDuration() {
        return fadeDuration;
    }

    ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    Drawable getFailureImage() {
        return failureImage;
    }

    RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(this);
    }
}
