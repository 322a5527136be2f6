/*
 * load stores the url, type, placeholder, resize and options, and reload applies them to the
 * drawee view. A local GIF is decoded into a Movie, and onDraw draws that Movie instead of the
 * drawee's image while it plays. The listener registered in init records failure for tap-to-retry,
 * blurs on success when asked, and reports the original and fitted sizes to the callback.
 * Detaching from the window calls the callback's onRelease.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.Locale;

import me.torrenor.mobileedu.constant.ImageLoadType;

/**
 * The app's image view: loads a local path or a URL (thumbnail or original), can blur it, retry a
 * failed load on tap, animate a local GIF, and reports the outcome to an {@link ImageStateCallback}.
 */
public class CGImageView extends GenericDraweeView {

    /**
     * Edge of the box a thumbnail is decoded into when the caller gives no size.
     */
    private static final int THUMB_SIZE = 240;
    /**
     * A blurred image is shrunk by this factor and drawn scaled up again.
     */
    private static final int BLUR_FACTOR = 16;

    /**
     * How one load behaves.
     */
    public static class OptionParams {
        /**
         * Checked after each successful load; when set, blur() replaces the loaded bitmap.
         */
        public boolean needBlur;
        /**
         * Only decides whether a GIF starts playing when loaded; playGifAnimation can start it
         * later.
         */
        public boolean autoPlayAnimation = true;
        /**
         * With this set, touches on a failed image are consumed and lifting the finger reloads it.
         */
        public boolean tapToRetry;
    }

    /**
     * May be null; every use checks it first.
     */
    private ImageStateCallback imageStateCallback;
    private String url;
    /**
     * Kept with the fields around it so reload can repeat the last load exactly, as a retry tap
     * does.
     */
    private ImageLoadType loadType;
    private int placeholderRes;
    private ResizeOptions resize;
    /**
     * Never null: load replaces a null argument with defaults.
     */
    private OptionParams options = new OptionParams();
    /**
     * Set in onFailed, cleared by each reload and each success; onTouchEvent reads it.
     */
    private boolean failed;
    /**
     * Non-null only for a readable local GIF with a positive duration and size.
     */
    private Movie movie;
    /**
     * 0 means the next drawn frame starts the clock; otherwise it holds that frame's uptime.
     */
    private long movieStart;
    private boolean playing;

    public CGImageView(Context context) {
        super(context);
        init();
    }

    public CGImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public CGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All four constructors call this, so every instance reports through the same listener.
     */
    private void init() {
        setLoadListener(new LoadListener() {
            @Override
            public void onLoaded(Uri uri, int width, int height) {
                failed = false;
                if (options.needBlur) {
                    blur();
                }
                if (imageStateCallback != null) {
                    int newWidth = width;
                    int newHeight = height;
                    // Fits the image into the resize box while keeping its aspect ratio: a
                    // 1000x500 image in a 240x240 box gets scale min(0.24, 0.48) = 0.24 and is
                    // reported as 240x120. The default thumbnail box from reload is not stored in
                    // resize, so it is not used here.
                    if (resize != null && width > 0 && height > 0 && resize.width > 0 && resize.height > 0) {
                        float scale = Math.min(resize.width / (float) width, resize.height / (float) height);
                        newWidth = Math.round(width * scale);
                        newHeight = Math.round(height * scale);
                    }
                    imageStateCallback.onSuccess(width, height, newWidth, newHeight);
                }
            }

            @Override
            public void onFailed(Uri uri, Throwable error) {
                // Lets onTouchEvent treat the next tap as a retry request.
                failed = true;
                if (imageStateCallback != null) {
                    imageStateCallback.onFailure();
                }
            }
        });
    }

    public void setImageStateCallback(ImageStateCallback imageStateCallback) {
        this.imageStateCallback = imageStateCallback;
    }

    public void loadThumb(String url) {
        load(url, ImageLoadType.THUMB_ONLY);
    }

    public void load(String url, ImageLoadType type) {
        load(url, type, 0, null, null);
    }

    public void load(String url, ImageLoadType type, int placeholderRes, ResizeOptions resize) {
        load(url, type, placeholderRes, resize, null);
    }

    /**
     * Shows the image at url: an absolute path, or a file, resource or http(s) URI. A null or empty
     * url shows the placeholder (placeholderRes when not 0). A thumbnail is decoded small.
     */
    public void load(String url, ImageLoadType type, int placeholderRes, ResizeOptions resize, OptionParams options) {
        this.url = url;
        this.loadType = type;
        this.placeholderRes = placeholderRes;
        this.resize = resize;
        // A null argument resets to defaults instead of keeping the previous load's options.
        this.options = options != null ? options : new OptionParams();
        reload();
    }

    private void reload() {
        // Cleared before the new request, so taps during the load are not taken as retries.
        failed = false;
        // Only a non-zero resource replaces the placeholder; with 0 the hierarchy keeps the one it
        // had.
        if (placeholderRes != 0 && getHierarchy() != null) {
            getHierarchy().setPlaceholderImage(getResources().getDrawable(placeholderRes));
        }
        ResizeOptions size = resize;
        // A thumbnail without an explicit size is decoded into 240x240; other types without a
        // resize get no size hint.
        if (size == null && loadType == ImageLoadType.THUMB_ONLY) {
            size = new ResizeOptions(THUMB_SIZE, THUMB_SIZE);
        }
        // An empty url is treated like null, so no Uri is parsed from it.
        Uri uri = (url == null || url.length() == 0) ? null : Uri.parse(url);
        // Runs on every reload, so a previous GIF's movie is dropped when the new url is not a
        // GIF.
        prepareGif(uri);
        setImageURI(uri, size);
    }

    private void prepareGif(Uri uri) {
        movie = null;
        movieStart = 0;
        // Only local GIFs qualify: network and resource URIs are skipped. The extension is checked
        // on the raw url without regard to case, so "a.GIF" counts but "a.gif?v=1" does not.
        if (uri != null && !UriUtil.isNetworkUri(uri) && !UriUtil.isLocalResourceUri(uri)
                && url.toLowerCase(Locale.US).endsWith(".gif")) {
            try {
                // A file URI is decoded from its path; any other string, such as an absolute path,
                // is passed as is.
                movie = Movie.decodeFile(UriUtil.isLocalFileUri(uri) ? uri.getPath() : url);
            } catch (Throwable e) {
                movie = null;
            }
            // A zero duration would make the modulo in onDraw divide by zero, and a zero size
            // would make its scale infinite, so such movies are dropped.
            if (movie != null && (movie.duration() <= 0 || movie.width() <= 0 || movie.height() <= 0)) {
                movie = null;
            }
        }
        // A GIF that does not auto-play keeps the drawee's still image until playGifAnimation.
        playing = movie != null && options.autoPlayAnimation;
    }

    public void playGifAnimation() {
        // Does nothing without a decoded movie or while it is already playing; resetting
        // movieStart restarts it from the first frame.
        if (movie != null && !playing) {
            playing = true;
            movieStart = 0;
            invalidate();
        }
    }

    public void stopGifAnimation() {
        // invalidate makes onDraw fall back to the drawee's image instead of the last GIF frame.
        playing = false;
        invalidate();
    }

    private void blur() {
        Drawable d = getDrawable();
        // Only bitmap drawables are blurred; any other drawable stays as loaded.
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // Each side is divided by 16, with at least 1 pixel: a 480x320 bitmap becomes 30x20.
            // Filtering when it is drawn back at view size smears it into a blur.
            Bitmap small = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() / BLUR_FACTOR),
                    Math.max(1, b.getHeight() / BLUR_FACTOR), true);
            BitmapDrawable blurred = new BitmapDrawable(getResources(), small);
            blurred.setFilterBitmap(true);
            setImageDrawable(blurred);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a failed image offers a retry, the view consumes every touch so nothing else sees
        // a click; only the finger lift starts the reload.
        if (failed && options.tapToRetry) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                reload();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || !playing) {
            super.onDraw(canvas);
            return;
        }
        // The frame comes from the time since the first drawn frame, wrapped by the duration so
        // the GIF loops: 2500 ms into a 1000 ms GIF shows its frame at 500 ms.
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        movie.setTime((int) ((now - movieStart) % movie.duration()));
        // Fits and centres the movie while keeping its aspect ratio: a 100x50 GIF in a 300x300
        // view gets scale min(3, 6) = 3, with offsets of 0 horizontally and (300 - 150) / 2 = 75
        // vertically.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        // Restoring to this count keeps the translate and scale from affecting later drawing on
        // the same canvas.
        int save = canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        // Asks for the next frame, so the view keeps redrawing for as long as it plays.
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every detach, not on a new load, so a reused view reports release only when it
        // leaves the window.
        if (imageStateCallback != null) {
            imageStateCallback.onRelease();
        }
    }
}
