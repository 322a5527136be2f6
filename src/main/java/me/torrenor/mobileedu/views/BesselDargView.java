/*
 * Fills a shape made of a left half circle whose diameter is the view height, joined to a body
 * that runs from the circle's centre to drawWidth. The body's top and bottom edges are quadratic
 * curves. setWidth and setBgColor redraw at once; setCurveHeight only stores the value, so it
 * shows on the next draw.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制左侧半圆加贝塞尔曲线边缘的拖动背景.
 */
public class BesselDargView extends View {

    private Paint paint;

    private Path path;
    private float drawWidth;
    private float curveHeight = 0f;

    public BesselDargView(Context context) {
        super(context);
        init();
    }

    public BesselDargView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BesselDargView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public void setWidth(float offsetWidth) {
        drawWidth = offsetWidth;
        invalidate();
    }

    public void setCurveHeight(float curveHeight) {
        this.curveHeight = curveHeight;
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int oriWidth = getHeight();
        // The arc starts at 90 degrees, the bottom, and sweeps 180 degrees through the left side
        // to the top. That gives the left half of a circle in a height-by-height square.
        canvas.drawArc(new RectF(0, 0, getHeight(), getHeight()), 90, 180, false, paint);
        // Both curves share a control x at 4/5 of the width, so width 100 gives 80. A curveHeight
        // of 0 makes the top curve's control point lie on y = 0.
        float controlX = drawWidth / 5 * 4;
        float controlY1 = curveHeight;
        float controlY2 = getHeight() - curveHeight;
        float endX = drawWidth;
        float endY = getHeight();
        path.reset();
        // oriWidth / 2 is integer division, so a height of 45 starts the path at x = 22.
        path.moveTo(oriWidth / 2, 0);
        path.quadTo(controlX, controlY1, endX, 0);
        path.lineTo(endX, endY);
        path.quadTo(controlX, controlY2, oriWidth / 2, endY);
        path.lineTo(oriWidth / 2, 0);
        canvas.drawPath(path, paint);
    }

}
