/*
 * Draws the text through a shader of text colour, white and text colour, and slides it right by
 * the share of the current cycle elapsed since startShimmer. While shimmering, each draw asks for
 * another frame. stopShimmer makes the next draw remove the shader. The gradient is rebuilt in
 * onSizeChanged because it spans the view's width.
 */
package me.torrenor.mobileedu.views.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView over whose text a band of light sweeps from left to right, again and again, while
 * shimmering (e.g. "slide to hang up").
 */
public class ShimmerTextView extends TextView {

    /**
     * Length of one sweep in milliseconds.
     */
    private static final long DURATION = 1500;

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private boolean shimmering;
    private long startTime;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startShimmer() {
        shimmering = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopShimmer() {
        shimmering = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // Spanning -w to 0 puts the white band at -w/2, left of the text; CLAMP paints the text
        // colour beyond both ends.
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{color, Color.WHITE, color},
                new float[]{0.3f, 0.5f, 0.7f}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shimmering || gradient == null) {
            getPaint().setShader(null);
            super.onDraw(canvas);
            return;
        }
        // E.g. 2250 ms since start: 2250 % 1500 = 750, so fraction 0.5; the shift of 2w·0.5 = w
        // puts the band at w/2, mid-text, and fraction 1 would reach 3w/2, past the right edge.
        float fraction = ((SystemClock.uptimeMillis() - startTime) % DURATION) / (float) DURATION;
        matrix.setTranslate(2 * getWidth() * fraction, 0);
        gradient.setLocalMatrix(matrix);
        getPaint().setShader(gradient);
        super.onDraw(canvas);
        // Requesting the next frame keeps the loop going until stopShimmer; the early-return
        // branch posts nothing, so it stops.
        postInvalidateOnAnimation();
    }
}
