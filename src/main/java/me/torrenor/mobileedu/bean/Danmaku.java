/*
 * A single moving text item. It holds text, color and a position, moves left through computeX as
 * elapsed time is fed in, and paints itself with draw at its current x and y. Callers set the
 * position and length. Speed and interval come from the constructor or the setters.
 */
package me.torrenor.mobileedu.bean;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Danmaku {

    private String text;
    private int x, y;
    private int length;
    private int color;
    private int speed;
    private int intervalTime;

    /**
     * Time gathered since the last step; reset to 0 after each step.
     */
    private int accumulationTime;

    /**
     * Speed and interval stay 0 here, so computeX resets the accumulator on every call but leaves
     * x unchanged until setSpeed is called.
     */
    public Danmaku(String text, int color){
        this.text = text;
        this.color = color;
    }

    public Danmaku(String text, int color, int speed, int intervalTime) {
        this.text = text;
        this.color = color;
        this.speed = speed;
        this.intervalTime = intervalTime;
    }

    public String getText() {
        return text;
    }

    public Danmaku setText(String text) {
        this.text = text;
        return this;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getColor() {
        return color;
    }

    public Danmaku setColor(int color) {
        this.color = color;
        return this;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Moves x left by speed once the accumulated time reaches intervalTime, then resets to 0 and
     * drops any excess. Example: with an interval of 16 and two calls of 10, the first call only
     * adds. The second reaches 20, moves x by speed and drops the extra 4.
     */
    public void computeX(int deltaTime) {
        accumulationTime += deltaTime;
        if (accumulationTime >= intervalTime) {
            x -= speed;
            accumulationTime = 0;
        }
    }

    /**
     * invoke this method to draw danmaku text.
     * @param textCanvas
     */
    public void draw(Canvas textCanvas, Paint paint) {
        if(paint != null) {
            paint.setColor(color);
        }
        textCanvas.drawText(text, x, y, paint);

    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[danmaku ");
        buffer.append("x: ").append(x).append(" ");
        buffer.append("y: ").append(y).append(" ");
        buffer.append("length: ").append(length).append(" ");
        buffer.append("speed: ").append(speed).append(" ");
        buffer.append("interval: ").append(intervalTime).append("]");
        return buffer.toString();
    }

}
