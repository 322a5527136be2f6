/*
 * Draws an at tag in place of its raw XML text inside a text view. The constructor parses the XML
 * and records the tag's display text and the view's inner width. getSize shortens that text with
 * an ellipsis to fit the width once and caches it. draw paints the cached text, so it relies on
 * the text layout calling getSize first.
 */
package me.torrenor.mobileedu.richedit.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;

import me.torrenor.mobileedu.richedit.RichEditTag;

/**
 * 显示@标记span
 */
public class AtSpan extends ReplacementSpan{
    private RichEditTag tagAt;
    private String displayContent;
    private int displayMaxWidth;
    private String originDisplayContent;

    public AtSpan(String tagAtXmlContent,View displayView) {
        // Width is read once here; before the view is laid out getWidth returns 0, and the result
        // can be 0 or negative.
        displayMaxWidth = displayView.getWidth()-displayView.getPaddingLeft()-displayView.getPaddingRight();
        tagAt = RichEditTag.parseXmlNode(tagAtXmlContent);
        if(tagAt != null) {
            originDisplayContent = tagAt.getDisplayContent();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        // The shortened text is computed only once, so a later change of paint or width does not
        // alter it.
        if(!TextUtils.isEmpty(originDisplayContent) && displayContent==null) {
            displayContent = TextUtils.ellipsize(originDisplayContent, 
                    (TextPaint)paint, displayMaxWidth, TextUtils.TruncateAt.END)
                    .toString();
        }
        // The returned width replaces the span's characters; fm is left untouched, so line height
        // comes from the paint.
        return !TextUtils.isEmpty(displayContent) ? (int)paint.measureText(displayContent)
                : 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        if (!TextUtils.isEmpty(displayContent)) {
            // y is the baseline, so the drawn text lines up with the surrounding characters.
            canvas.drawText(displayContent, x, y, paint);
        }
    }

}
