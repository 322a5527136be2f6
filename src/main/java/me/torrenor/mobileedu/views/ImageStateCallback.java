package me.torrenor.mobileedu.views;

/**
 * Told by a {@link CGImageView} how the image it loads fares.
 */
public interface ImageStateCallback {

    /**
     * The image is shown: width and height as decoded, newWidth and newHeight fitted into the
     * requested size (the same when none was asked).
     */
    void onSuccess(int width, int height, int newWidth, int newHeight);

    void onFailure();

    /**
     * The view let go of its image (it left the window).
     */
    void onRelease();

    void onProgress(int rate);
}
