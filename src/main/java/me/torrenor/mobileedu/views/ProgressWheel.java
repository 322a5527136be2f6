/*
 * Draws a progress ring: a faint full circle as the rim, with a red arc over it whose sweep in
 * degrees is the stored progress. setProgress clamps the value and requests a redraw. onDraw works
 * out the square bounds again from the current size and padding on every pass, so the ring follows
 * layout changes without keeping any extra state.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 360 degrees (e.g. the time of
 * a recording).
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both strokes are 4 dp wide, converted to pixels for the screen's density, so the rim and
        // the bar line up exactly.
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x44FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.RED);
    }

    /**
     * The filled part in degrees, kept within 0 and 360.
     */
    public void setProgress(int progress) {
        // Clamped so the sweep never exceeds a full turn or runs backwards: 400 becomes 360 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width is inset on each side so the thick line stays inside the view
        // instead of being cut off at the edges.
        float half = barPaint.getStrokeWidth() / 2;
        // This is the largest square that fits the padded area, and it is centred along the other
        // dimension. Example: a 200x100 view with no padding gives size 100, left 50 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // A start of -90 puts the arc at twelve o'clock, and a positive sweep runs clockwise from
        // there.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
