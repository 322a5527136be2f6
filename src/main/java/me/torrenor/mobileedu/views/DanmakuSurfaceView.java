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

import me.torrenor.mobileedu.bean.Danmaku;

/**
 * A transparent surface over the presentation on which comments ({@link Danmaku}) fly from the
 * right edge to the left in their colour, each on the next of a few rows, and vanish at the left.
 */
public class DanmakuSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int ROWS = 4;
    private static final int FRAME_MILLIS = 16;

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
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    /**
     * Sends a comment across the view, starting at the right edge on the next row and moving a
     * 150th of the width per step (one step per frame, or per its interval time).
     */
    public void addDanmaku(Danmaku danmaku) {
        synchronized (danmakus) {
            danmaku.setLength((int) paint.measureText(danmaku.getText()));
            danmaku.setX(getWidth());
            danmaku.setY((int) (paint.getTextSize() * 1.5f * (nextRow + 1)));
            danmaku.setSpeed(Math.max(1, getWidth() / 150));
            danmakus.add(danmaku);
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
                while (surfaceReady) {
                    if (!drawFrame() && stopDrawing()) {
                        return;
                    }
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "danmaku");
        drawer.start();
    }

    /**
     * Lets the drawing thread end if no comment is waiting; false if one has arrived meanwhile.
     */
    private synchronized boolean stopDrawing() {
        synchronized (danmakus) {
            if (!danmakus.isEmpty()) {
                return false;
            }
        }
        if (drawer == Thread.currentThread()) {
            drawer = null;
        }
        return true;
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
            synchronized (danmakus) {
                Iterator<Danmaku> it = danmakus.iterator();
                while (it.hasNext()) {
                    Danmaku d = it.next();
                    d.computeX(FRAME_MILLIS);
                    if (d.getX() + d.getLength() < 0) {
                        it.remove();
                    } else {
                        d.draw(canvas, paint);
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
