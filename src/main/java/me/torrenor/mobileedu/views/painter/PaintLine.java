package me.torrenor.mobileedu.views.painter;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke drawn on a presentation page: its points in order, its colour and its width.
 */
public class PaintLine {

    private final List<PointF> points = new ArrayList<>();
    private int color;
    private float strokeWidth;

    public PaintLine(int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
