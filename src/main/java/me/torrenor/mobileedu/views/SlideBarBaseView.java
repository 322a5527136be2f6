/*
 * Draws a vertical column of index labels, each in an equal-height slot, and maps touches on the
 * column to a label. Touch handling stores the touched slot in touchedPosition, which onDraw reads
 * to draw that label bold, so the listener and the drawing stay in step. Lifting or cancelling
 * resets the slot to -1 and clears the bold. The labels, the set counted as used and the colours
 * can be replaced at any time, and each change causes a redraw.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar at the side of a contact list: the letters stand one above the other, those with
 * no section in the list dimmed. Touching or sliding over the bar reports the letter under the
 * finger; lifting it reports the end.
 */
public class SlideBarBaseView extends View {

    /**
     * The default labels are A-Z followed by "#", 27 in all.
     */
    public static final String[] SPECIAL_CHAR_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface onSlideBarBaseViewFlipListener {
        void onFlip(int position, String valueChar);

        void onFlipUp();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts out as the shared default array itself.
     */
    private String[] indexs = SPECIAL_CHAR_INDEX;
    /**
     * Null means every label counts as used; otherwise only labels contained in this list get the
     * normal colour.
     */
    private List<String> usedIndexs;
    private int textColor = Color.DKGRAY;
    private int unusedTextColor = Color.LTGRAY;
    /**
     * -1 means no finger is on the bar; otherwise this is the slot index last reported.
     */
    private int touchedPosition = -1;
    private onSlideBarBaseViewFlipListener flipListener;

    public SlideBarBaseView(Context context) {
        super(context);
        init();
    }

    public SlideBarBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBarBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setIndexs(String[] indexs) {
        this.indexs = indexs;
        invalidate();
    }

    /**
     * The letters that have a section; the others are drawn in the unused colour. Null means all.
     */
    public void setUsedIndexs(List<String> usedIndexs) {
        // A copy is kept, so later changes to the caller's list do not alter the drawing until
        // this method is called again.
        this.usedIndexs = usedIndexs == null ? null : new ArrayList<>(usedIndexs);
        invalidate();
    }

    public void setTextColor(int textColor, int unusedTextColor) {
        this.textColor = textColor;
        this.unusedTextColor = unusedTextColor;
        invalidate();
    }

    public void setFlipListener(onSlideBarBaseViewFlipListener flipListener) {
        this.flipListener = flipListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexs.length == 0) {
            return;
        }
        // Each label gets an equal share of the padded height. For example, 270 px with 27 labels
        // gives 10 px slots.
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexs.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indexs.length; i++) {
            boolean used = usedIndexs == null || usedIndexs.contains(indexs[i]);
            paint.setColor(used ? textColor : unusedTextColor);
            paint.setFakeBoldText(i == touchedPosition);
            // Centres the text vertically in its slot. Ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline down by half the glyph height.
            float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(indexs[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexs.length == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int position = positionAt(event.getY());
                // Fires only when the finger crosses into a different slot, so sliding within one
                // letter does not repeat the callback.
                if (position != touchedPosition) {
                    touchedPosition = position;
                    invalidate();
                    if (flipListener != null) {
                        flipListener.onFlip(position, indexs[position]);
                    }
                }
                // Returning true on down keeps the following moves and the final up coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedPosition = -1;
                invalidate();
                if (flipListener != null) {
                    flipListener.onFlipUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The letter at a height on the bar, kept within the first and last.
     */
    int positionAt(float y) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Converts the touch height to a slot by proportion. For example, y 55 with no padding on
        // a 270 px bar with 27 labels gives 5.5, which is truncated to 5. A zero or negative
        // height maps to slot 0.
        int position = height <= 0 ? 0 : (int) ((y - getPaddingTop()) / height * indexs.length);
        // Clamped so touches above or below the bar still report the first or last label.
        return Math.max(0, Math.min(indexs.length - 1, position));
    }
}
