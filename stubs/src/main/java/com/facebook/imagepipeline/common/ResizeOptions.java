// Stand-in for Fresco's com.facebook.imagepipeline.common.ResizeOptions (small working replacement
// of Fresco): the size, in pixels, an image is decoded down to.
package com.facebook.imagepipeline.common;

public class ResizeOptions {

    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
