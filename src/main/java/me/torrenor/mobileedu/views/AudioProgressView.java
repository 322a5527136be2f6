/*
 * Draws a progress stroke that runs around the border of a rounded, translucent-filled rectangle.
 * The stroke starts at the bottom centre and runs out both ways along the bottom edge, round both
 * bottom corners, up both sides and round the top corners, then along the top edge until the two
 * ends meet in the middle. On the first draw, calLevelValue turns the view size into progress
 * thresholds, so each part of the border gets a share of max that matches its length. onDraw
 * compares progress with those thresholds to pick the part in progress, draws every earlier part
 * in full and draws the current part in proportion. setProgress clamps the value and schedules a
 * redraw.
 */
package me.torrenor.mobileedu.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.torrenor.mobileedu.R;

public class AudioProgressView extends View {

  /**
   * These defaults apply only until the first onDraw, when calLevelValue replaces all five from
   * the view size and max.
   */
  private int LEVEL_1 = 250;
  private int LEVEL_2 = 350;
  private int LEVEL_3 = 650;
  private int LEVEL_4 = 750;
  private int LEVEL_5 = 1000;

  private int max;
  private int progress = 0;
  private int progressColor;
  /**
   * Translucent fill drawn inside the border, behind the progress stroke.
   */
  private int progressBackgroundColor = 0xB3000000;
  private int radius = 60;

  /**
   * Set after the first calLevelValue, so the thresholds and size fields are computed once and not
   * again on later draws or resizes.
   */
  private boolean isCalLevel = false;

  /**
   * Stays zero until calLevelValue sets it to 8 on the first draw.
   */
  private int lineWidth;
  private int width;
  private int height;

  public AudioProgressView(Context context) {
    super(context);
    init(context, null);
  }

  public AudioProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AudioProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      // Attributes are read by raw index from the DownloadProgressView styleable; without XML
      // attributes max stays 0 and progressColor stays 0.
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressView);
      max = typedArray.getInteger(5, 1000);
      progress = typedArray.getInteger(6, 0);
      progressColor = typedArray.getColor(7, 0xff00ff00);
      radius = typedArray.getDimensionPixelSize(12, 60);
      typedArray.recycle();

    }
  }

  @SuppressLint({"DrawAllocation", "NewApi"})
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!isCalLevel) {
      calLevelValue();
      isCalLevel = true;
    }
    // The first draw sets width, height and lineWidth, which every coordinate below depends on.
    Paint paint = new Paint();

    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setColor(progressBackgroundColor);
    // The fill is inset by the stroke width, and its corner radius of radius/2 matches the corner
    // arcs, whose bounding boxes are radius wide.
    canvas.drawRoundRect(new RectF(lineWidth, lineWidth, width - lineWidth, height - lineWidth), radius / 2, radius / 2, paint);

    paint.setColor(progressColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(lineWidth);

    int realProgress = progress;
    // first level draw process
    if (realProgress < LEVEL_1) {
      // Grows the half-length from 0 toward the corner; e.g. width 400, radius 60, LEVEL_1 298,
      // progress 150 gives 150*162/298 = 81, so ends at 119 and 281.
      int line1 = progress * (width / 2 - lineWidth - radius / 2) / (LEVEL_1);
      int keyX1 = width / 2 - line1;
      int keyX2 = width / 2 + line1;
      drawBottomLine(canvas, paint, keyX1, keyX2);
    }

    // second level draw process
    if (realProgress >= LEVEL_1 && realProgress < LEVEL_2) {
      // first draw bottomLine
      drawBottomLine(canvas, paint, lineWidth + radius / 2, width - radius / 2 - lineWidth);

      // second draw bottomCircle.
      int radiusPro = (realProgress - LEVEL_1) * 90 / (LEVEL_2 - LEVEL_1);
      // The sweep angle goes from 0 to 90 degrees as progress moves from LEVEL_1 to LEVEL_2.
      drawBottomCircle(canvas, paint, radiusPro);

    } else if (realProgress >= LEVEL_2 && realProgress < LEVEL_3) {

      // 3 draw left and right bottomLine
      drawBottomLine(canvas, paint, lineWidth + radius / 2, width - radius / 2 - lineWidth);

      // 4 draw bottom left and right circle
      drawBottomCircle(canvas, paint, 90);

      // The rise grows from 0 to the full straight side length, height - radius - 2*lineWidth,
      // across LEVEL_2 to LEVEL_3.
      int vLength = (realProgress - LEVEL_2) * (height - radius - lineWidth * 2) / (LEVEL_3 - LEVEL_2);

      // This is the top of the bottom corner arc; keyY2 moves up from here, and drawVLine starts
      // from the same y.
      int keyY1 = height - radius / 2 - lineWidth;
      int keyY2 = keyY1 - vLength;

      drawVLine(canvas, paint, keyY2);

    } else if (realProgress >= LEVEL_3 && realProgress < LEVEL_4) {
      drawBottomLine(canvas, paint, lineWidth + radius / 2, width - radius / 2 - lineWidth);

      drawBottomCircle(canvas, paint, 90);

      drawVLine(canvas, paint, radius / 2 + lineWidth);

      int radiusPro = (realProgress - LEVEL_3) * 90 / (LEVEL_4 - LEVEL_3);
      drawTopCircle(canvas, paint, radiusPro);
    } else if (realProgress >= LEVEL_4) {

      drawBottomLine(canvas, paint, lineWidth + radius / 2, width - radius / 2 - lineWidth);

      drawBottomCircle(canvas, paint, 90);

      drawVLine(canvas, paint, radius / 2 + lineWidth);

      drawTopCircle(canvas, paint, 90);

      // The guard avoids dividing by zero when LEVEL_4 equals max; the top line is then drawn in
      // full.
      int hLength = LEVEL_5 > LEVEL_4
          ? (realProgress - LEVEL_4) * (width / 2 - lineWidth - radius / 2) / (LEVEL_5 - LEVEL_4)
          : width / 2 - lineWidth - radius / 2;
      // At progress == max, hLength is width/2 - lineWidth - radius/2, so endX1 and endX2 both
      // reach width/2 and the loop closes.
      int endX1 = lineWidth + radius / 2 + hLength;
      int endX2 = width - lineWidth - radius / 2 - hLength;

      drawTopLine(canvas, paint, endX1, endX2);
    }
  }

  /**
   * Splits max into progress thresholds proportional to the length of each border segment.
   */
  private void calLevelValue() {
    width = getWidth();
    height = getHeight();
    lineWidth = 8;

    int realHalfWidth = width / 2 - radius / 2 - lineWidth;
    int realHeight = height - lineWidth * 2 - radius;

    // This is a quarter of the circumference of a corner arc whose radius is radius/2, which comes
    // to 3.14*radius/4.
    int circleLen = (int) (3.14 * radius * 0.25);
    int totalLen = circleLen * 2 + realHalfWidth * 2 + realHeight;

    LEVEL_1 = max * realHalfWidth / totalLen;
    int circleProgress = max * circleLen / totalLen;
    LEVEL_2 = LEVEL_1 + circleProgress;
    LEVEL_3 = LEVEL_2 + max * realHeight / totalLen;
    LEVEL_4 = LEVEL_3 + circleProgress;
    LEVEL_5 = max;
  }

  private void drawBottomLine(Canvas canvas, Paint paint, int endX1, int endX2) {
    // Both halves start near the centre of the bottom edge and end at endX1 on the left and endX2
    // on the right.
    canvas.drawLine(width / 2 - lineWidth, height - lineWidth, endX1, height - lineWidth, paint);
    canvas.drawLine(width / 2 - lineWidth, height - lineWidth, endX2, height - lineWidth, paint);
  }

  private void drawBottomCircle(Canvas canvas, Paint paint, int radiusPro) {
    // Android angles run clockwise from 3 o'clock, so 90 is the bottom; a positive sweep turns the
    // left arc toward the left side, and a negative sweep turns the right arc toward the right
    // side.
    canvas.drawArc(new RectF(lineWidth, height - radius - lineWidth, radius + lineWidth, height - lineWidth), 90, radiusPro, false, paint);
    canvas.drawArc(new RectF(width - radius - lineWidth, height - radius - lineWidth, width - lineWidth, height - lineWidth), 90, -radiusPro, false, paint);
  }

  private void drawTopCircle(Canvas canvas, Paint paint, int radiusPro) {
    // The left arc starts at 180 (left) and sweeps clockwise to the top, while the right arc
    // starts at 360 (right) and sweeps back to the top.
    canvas.drawArc(new RectF(lineWidth, lineWidth, radius + lineWidth, radius + lineWidth), 180, radiusPro, false, paint);
    canvas.drawArc(new RectF(width - lineWidth - radius, lineWidth, width - lineWidth, radius + lineWidth), 360, -radiusPro, false, paint);
  }

  private void drawTopLine(Canvas canvas, Paint paint, int endX1, int endX2) {
    // The lines start where the top arcs end and grow inward toward the centre.
    canvas.drawLine(radius / 2 + lineWidth, lineWidth, endX1, lineWidth, paint);
    canvas.drawLine(width - radius / 2 - lineWidth, lineWidth, endX2, lineWidth, paint);
  }

  private void drawVLine(Canvas canvas, Paint paint, int endY) {
    // Both side lines start just above the bottom arcs and rise to endY.
    canvas.drawLine(lineWidth, height - radius / 2 - lineWidth, lineWidth, endY, paint);
    canvas.drawLine(width - lineWidth, height - radius / 2 - lineWidth, width - lineWidth, endY, paint);
  }

  /**
   * Clamps to [0, max]; postInvalidate lets this be called from a non-UI thread.
   */
  public void setProgress(int progress) {
    if (progress <= 0) {
      progress = 0;
    } else if (progress >= max) {
      progress = max;
    }
    this.progress = progress;
    postInvalidate();
  }

  public int getMax() {
    return max;
  }

  /**
   * This value changes the thresholds only if it is set before the first draw, because
   * calLevelValue runs once.
   */
  public void setMax(int max) {
    this.max = max;
  }

  public int getProgressColor() {
    return progressColor;
  }

  public void setProgressColor(int progressColor) {
    this.progressColor = progressColor;
  }

  public int getProgress() {
    return progress;
  }
}
