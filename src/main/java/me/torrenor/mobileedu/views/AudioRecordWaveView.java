/*
 * Shows a live recording level as two mirrored rows of bars on either side of a centred
 * elapsed-time label. The width comes from layout_width when the view is inflated: a quarter goes
 * to the label and each half of the rest holds waveCount bars. updateVolumeValue shifts the level
 * history one slot and appends the newest value. onDraw draws the left row and then mirrors it on
 * the right, so new values appear next to the label and move outward. Once updateCurrTime reaches
 * RECORD_NEAR_MAX_TIME, a pulsing text-size animation runs; when it ends, the text size and the
 * bar history are reset.
 */
package me.torrenor.mobileedu.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;

public class AudioRecordWaveView extends View {

  /**
   * 录音时间达到该值后，时间文字开始闪烁
   */
  private final static int RECORD_NEAR_MAX_TIME = 50;

  private final static int WIDTH_LINE = 4; // 线宽
  private final static int WIDTH_DASH = 4; // 线条之间的间隔
  private int waveCount; // 线条的个数 = waveWidth/(线宽+间隔)
  /**
   * Half-heights in pixels, one per bar; index waveCount-1 holds the newest sample.
   */
  private List<Integer> values;
  private int waveWidth;
  private int textWidth;
  private float oriTextSize;
  private float textSize;
  private Paint paint;
  Rect textBoundsRect = new Rect();
  private int curtime;
  private AnimatorSet blinkAnimatorSet;
  private String textStr = "";
  private boolean isPlayingBlinkAnimation = false;

  /**
   * Filled by the left-row loop in onDraw and read in reverse by the right-row loop, so the two
   * loops must stay in that order.
   */
  int[] tops;
  int[] bottoms;

  public AudioRecordWaveView(Context context) {
    super(context);
    values = new ArrayList<Integer>();
    init(null);
  }

  public AudioRecordWaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    values = new ArrayList<Integer>();
    init(attrs);
  }

  public AudioRecordWaveView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    values = new ArrayList<Integer>();
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray = getResources()
          .obtainAttributes(attrs, new int[] {
              android.R.attr.layout_width, android.R.attr.layout_height
          });
      int width = typedArray.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
      typedArray.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
      typedArray.recycle();

      // Example: layout_width 400px gives textWidth 100, waveWidth 150 and waveCount 150/8 = 18.
      textWidth = width/4;
      waveWidth = (width - textWidth)/2;
      waveCount =  waveWidth/(WIDTH_LINE+WIDTH_DASH);
      for (int i=0; i<waveCount; i++) {
        values.add(0);
      }
    }

    textSize = getResources().getDimensionPixelSize(R.dimen.font_1);
    oriTextSize = textSize;

    // Without attributes, waveCount stays 0, so these arrays are empty and only the label is
    // drawn.
    tops = new int[waveCount];
    bottoms = new int[waveCount];

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Style.FILL);
    paint.setStrokeWidth(WIDTH_LINE);
    paint.setColor(getResources().getColor(R.color.btn_audio_recorder_bg));
    paint.setTextSize(textSize);
  }

  public void setColor(int color) {
    paint.setColor(color);
  }

  /**
   * The value is clamped to [0, height/2] so that a bar, which extends this far above and below
   * the centre, stays inside the view.
   */
  public void updateVolumeValue(int currpos) {
    if (currpos < 0) {
      currpos = 0;
    }
    if (currpos > getHeight()/2) {
      currpos = getHeight()/2;
    }
    for (int i=0; i<waveCount-1; i++) {
      values.set(i, values.get(i+1));
    }
    // With zero bars there is no slot for the new value; the shift loop above already does nothing
    // in that case.
    if (waveCount < 1) return;
    values.set(waveCount-1, currpos);
    postInvalidate();
  }

  public void updateCurrTime(int curtime) {
    this.curtime = curtime;
    // The seconds are shown followed by a double quote, e.g. 12".
    textStr = curtime + "\"";
    if (curtime >= RECORD_NEAR_MAX_TIME) {
      playBlinkAnimation();
    }
    postInvalidate();
  }

  public int getCurtime() {
    return curtime;
  }

  private void playBlinkAnimation() {
    // The flag stops each later time update from starting a new animation while one is running.
    if (!isPlayingBlinkAnimation) {
      isPlayingBlinkAnimation = true;
      // The animator set is built and started inside post, so that work runs on the UI thread.
      post(() -> {
        blinkAnimatorSet = new AnimatorSet();
        List<Animator> anims = new ArrayList<>();
        // Ten one-second animators play one after another: the first holds at 1.0 and then grows
        // to 1.3, and each later one pulses 1.3 to 1.0 to 1.3.
        for (int i = 0; i < 10; i++) {
          ValueAnimator anim;
          if (i == 0) {
            anim = ValueAnimator.ofFloat(1.0f, 1.0f, 1.3f);
          } else {
            anim = ValueAnimator.ofFloat(1.3f, 1.0f, 1.3f);
          }
          anim.setDuration(1000);
          anim.setInterpolator(new LinearInterpolator());
          anim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            changeTextSize(value);
          });
          anims.add(anim);
        }
        blinkAnimatorSet.addListener(new AnimatorListenerAdapter() {
          // Android also calls onAnimationEnd after cancel, so cancelBlinkAnimation triggers this
          // reset too.
          @Override public void onAnimationEnd(Animator animation) {
            textSize = oriTextSize;
            isPlayingBlinkAnimation = false;
            for (int i = 0; i < values.size(); i++) {
              values.set(i, 0);
            }
          }
        });
        blinkAnimatorSet.playSequentially(anims);
        blinkAnimatorSet.start();
      });
    }
  }

  public void cancelBlinkAnimation() {
    if (blinkAnimatorSet != null) {
      blinkAnimatorSet.cancel();
      blinkAnimatorSet = null;
      isPlayingBlinkAnimation = false;
    }
  }

  /**
   * Cancels the animation so its update listener stops resizing the text after the view leaves the
   * window.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelBlinkAnimation();
  }

  /**
   * The scale is applied to the original size, not the current one, e.g. 1.3 times 24px gives
   * 31.2px.
   */
  public void changeTextSize(float proportion) {
    this.textSize = oriTextSize * proportion;
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int i = 0;
    int x,t,b;
    int currpos;

    for (i=0; i<waveCount; i++) {
      currpos = values.get(i);
      t =getHeight()/2 - currpos;
      b =getHeight()/2 + currpos;
      x = i*(WIDTH_LINE + WIDTH_DASH);
      canvas.drawRect(x, t, x + WIDTH_LINE, b, paint);
      tops[i] = t;
      bottoms[i] = b;
    }
    for (i=0; i<waveCount; i++) {
      x = (textWidth + waveWidth) + i*(WIDTH_LINE + WIDTH_DASH);
      canvas.drawRect(x, tops[waveCount-i-1], x + WIDTH_LINE, bottoms[waveCount-i-1], paint);
    }

    // The bars and the text share one Paint, so they are drawn in the same colour.
    paint.setTextSize(textSize);
    paint.getTextBounds(textStr, 0, textStr.length(), textBoundsRect);
    // The text is centred in the label column; the baseline is placed so that the text bounds sit
    // vertically centred.
    canvas.drawText(textStr, waveWidth + (textWidth-textBoundsRect.width())/2, (getHeight() + textBoundsRect.bottom - textBoundsRect.top)/2, paint);
  }
}
