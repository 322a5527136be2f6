package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A transparent surface over the presentation on which comments ("danmaku") fly from the right
 * edge to the left, each on the next of a few rows, and vanish at the left.
 */
public class DanmakuSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int ROWS = 4;
    private static final long FLIGHT_MILLIS = 6000;

    private static class Danmaku {
        final String text;
        final int row;
        final long start;

        Danmaku(String text, int row, long start) {
            this.text = text;
            this.row = row;
            this.start = start;
        }
    }

    private final List<Danmaku> danmakus = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Thread drawer;
    private volatile boolean surfaceReady;
    private int nextRow;

    public DanmakuSurfaceView(Context context) {
        super(context);
        init();
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /**
     * Sends a comment across the view.
     */
    public void addDanmaku(String text) {
        synchronized (danmakus) {
            danmakus.add(new Danmaku(text, nextRow, System.currentTimeMillis()));
            nextRow = (nextRow + 1) % ROWS;
        }
        startDrawing();
    }

    public void clear() {
        synchronized (danmakus) {
            danmakus.clear();
        }
    }

    private synchronized void startDrawing() {
        if (!surfaceReady || (drawer != null && drawer.isAlive())) {
            return;
        }
        drawer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (surfaceReady && drawFrame()) {
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "danmaku");
        drawer.start();
    }

    /**
     * Draws the comments where they are now; false once none is left.
     */
    private boolean drawFrame() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return false;
        }
        boolean more;
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            long now = System.currentTimeMillis();
            float rowHeight = paint.getTextSize() * 1.5f;
            synchronized (danmakus) {
                Iterator<Danmaku> it = danmakus.iterator();
                while (it.hasNext()) {
                    Danmaku d = it.next();
                    float textWidth = paint.measureText(d.text);
                    float fraction = (now - d.start) / (float) FLIGHT_MILLIS;
                    float x = getWidth() - fraction * (getWidth() + textWidth);
                    if (x + textWidth < 0) {
                        it.remove();
                    } else {
                        canvas.drawText(d.text, x, rowHeight * (d.row + 1), paint);
                    }
                }
                more = !danmakus.isEmpty();
            }
        } finally {
            getHolder().unlockCanvasAndPost(canvas);
        }
        return more;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startDrawing();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Thread t = drawer;
        if (t != null) {
            t.interrupt();
            try {
                t.join(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
