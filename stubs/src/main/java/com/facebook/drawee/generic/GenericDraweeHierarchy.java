// Stand-in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchy (small working
// replacement of Fresco): how a drawee view draws its image (scale type, placeholder, failure
// image, rounding). A change redraws the view that holds it.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    /**
     * Told when the hierarchy changes; the drawee view that holds it.
     */
    public interface Listener {
        void onHierarchyChanged();
    }

    private final int fadeDuration;
    private ScalingUtils.ScaleType actualImageScaleType;
    private Drawable placeholderImage;
    private Drawable failureImage;
    private RoundingParams roundingParams;
    private Listener listener;

    GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
        fadeDuration = builder.getFadeDuration();
        actualImageScaleType = builder.getActualImageScaleType();
        placeholderImage = builder.getPlaceholderImage();
        failureImage = builder.getFailureImage();
        roundingParams = builder.getRoundingParams();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void changed() {
        if (listener != null) {
            listener.onHierarchyChanged();
        }
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualImageScaleType = scaleType;
        changed();
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }

    public void setPlaceholderImage(Drawable drawable) {
        placeholderImage = drawable;
        changed();
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public void setFailureImage(Drawable drawable) {
        failureImage = drawable;
        changed();
    }

    /**
     * Null when the image is not rounded.
     */
    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        changed();
    }
}
