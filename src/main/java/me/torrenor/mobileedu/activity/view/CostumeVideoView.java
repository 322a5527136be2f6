package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import me.torrenor.mobileedu.activity.view.interfaces.ICostumeVideoView;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.CostumeInfo;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EView;

/**
 * A view that shows video frames (showImage). Without a costume the frame fills the view
 * (centre-cropped); with one, subclasses draw the frame through the costume's mask inside the
 * costume picture, using the rects computed here. The costume's picture and mask are loaded off
 * the main thread. "Texture 2" is the burn-after-reading look: the frame is dimmed.
 */
@EView
public class CostumeVideoView extends View implements ICostumeVideoView {

    /**
     * Height of the face hole against its width.
     */
    private static final float VIDEO_ASPECT = 4f / 3f;

    protected Costume costume;
    protected String costumeName;
    protected Bitmap costumeBmp;
    protected Bitmap mask;
    protected volatile Bitmap video;
    protected Bitmap maskVideo;
    protected Bitmap bmp;
    protected byte[] yuv;
    protected byte[] rgb565;
    protected Rect costumeRect;
    protected Rect videoRect;
    protected Point adjust;
    protected Paint paint;
    protected Canvas maskVideoCanvas;
    protected final Rect srcRect = new Rect();
    protected final Rect dstRect = new Rect();
    protected final PorterDuffXfermode xfermodeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    protected final PorterDuffXfermode xfermodeSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Asks the next draw to compute the rects again.
     */
    protected boolean update = false;
    protected boolean texture2 = false;
    protected boolean canPlaySound = false;

    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();

    public CostumeVideoView(Context context) {
        super(context);
    }

    public CostumeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CostumeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The costume looked up by name; none in this base, which has no costume store.
     */
    protected Costume findCostume(String costumeId) {
        return null;
    }

    @Override
    public ICostumeVideoView setCostume(String costumeId, boolean canPlaySound) {
        this.canPlaySound = canPlaySound;
        if (!Utils.isNull(costumeId) && costumeId.equals(costumeName) && costume != null) {
            return this;
        }
        costumeName = costumeId;
        costume = Utils.isNull(costumeId) ? null : findCostume(costumeId);
        costumeBmp = null;
        mask = null;
        update();
        if (costume != null) {
            loadBitmap(costume, true);
        }
        return this;
    }

    @Override
    public ICostumeVideoView setTexture2(boolean setTexture2) {
        if (texture2 != setTexture2) {
            texture2 = setTexture2;
            postInvalidate();
        }
        return this;
    }

    /**
     * Keeps the frame and draws it on the next pass, from any thread.
     */
    @Override
    public void showImage(Bitmap bitmap) {
        video = bitmap;
        postInvalidate();
    }

    /**
     * Drops the cached rects; they are computed again on the next draw.
     */
    public void update() {
        update = true;
        postInvalidate();
    }

    /**
     * Loads the costume's picture and its mask ("mask.png" in the costume folder, or an oval the
     * size of the picture when there is none). When the picture cannot be read and failOperate is
     * set, the costume is dropped and the plain video is shown instead.
     */
    @Background(serial = "load.costume.bitmap")
    public void loadBitmap(Costume costume, boolean failOperate) {
        if (costume == null || costume != this.costume) {
            return;
        }
        if (costumeBmp != null && mask != null) {
            return;
        }
        Bitmap picture = null;
        try {
            picture = BitmapFactory.decodeFile(costume.getThumbnail());
        } catch (Throwable t) {
            Utils.debugFormat("CostumeVideoView loadBitmap %s", t.getMessage());
        }
        if (picture == null) {
            if (failOperate && costume == this.costume) {
                this.costume = null;
                this.costumeName = null;
            }
            postInvalidate();
            return;
        }
        Bitmap maskBitmap = null;
        File maskFile = new File(costume.getPath(), "mask.png");
        if (maskFile.isFile()) {
            maskBitmap = BitmapFactory.decodeFile(maskFile.getAbsolutePath());
        }
        if (maskBitmap == null) {
            maskBitmap = createOvalMask(picture.getWidth(), picture.getHeight());
        }
        if (costume == this.costume) {
            costumeBmp = picture;
            mask = maskBitmap;
            update = true;
        }
        postInvalidate();
    }

    private static Bitmap createOvalMask(int width, int height) {
        Bitmap oval = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        canvas.drawOval(new RectF(0, 0, oval.getWidth(), oval.getHeight()), p);
        return oval;
    }

    /**
     * The costume fitted to the view's height and centred, keeping the picture's aspect.
     */
    @NonNull
    public Rect calculateCostumeRect(Bitmap costumeBmp, int width, int height) {
        int w = height * costumeBmp.getWidth() / Math.max(costumeBmp.getHeight(), 1);
        if (w > width) {
            w = width;
        }
        int h = w * costumeBmp.getHeight() / Math.max(costumeBmp.getWidth(), 1);
        return new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    /**
     * The face hole inside the costume: half the costume's width times the costume's
     * scale_width, 4:3 tall, centred and moved by offset_x and offset_y (fractions of the
     * costume rect).
     */
    @NonNull
    public Rect calculateVideoRect(Costume costume, Rect costumeRect) {
        CostumeInfo info = costume.getCostumeInfo();
        float scale = info.getScaleWidth() > 0 ? info.getScaleWidth() : 1f;
        int w = Math.max((int) (costumeRect.width() / 2f * scale), 1);
        int h = Math.max((int) (w * VIDEO_ASPECT), 1);
        int cx = costumeRect.centerX() + (int) (info.getOffsetX() * costumeRect.width());
        int cy = costumeRect.centerY() + (int) (info.getOffsetY() * costumeRect.height());
        return new Rect(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
    }

    /**
     * How much of the frame to cut from each side (x left and right, y top and bottom) so the
     * rest has the target's aspect. thin below 1 keeps a wider part of the frame, which the
     * target then squeezes, so the face looks thinner. offsetY moves the cut down.
     */
    public Point calculateAdjust(int videoWidth, int videoHeight, int targetWidth, int targetHeight, float thin, int offsetY) {
        float t = thin > 0 ? thin : 1f;
        float targetAspect = (targetWidth / (float) Math.max(targetHeight, 1)) / t;
        float videoAspect = videoWidth / (float) Math.max(videoHeight, 1);
        int x = 0;
        int y = 0;
        if (videoAspect > targetAspect) {
            x = (int) ((videoWidth - videoHeight * targetAspect) / 2);
        } else {
            y = (int) ((videoHeight - videoWidth / targetAspect) / 2);
        }
        y = Math.max(0, Math.min(y + offsetY, videoHeight / 2 - 1));
        return new Point(Math.max(0, x), y);
    }

    /**
     * Without a costume the frame fills the view, cut to the view's aspect. With one, drawing is
     * left to the subclass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = video;
        if (costume != null || frame == null || frame.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Point cut = calculateAdjust(frame.getWidth(), frame.getHeight(), getWidth(), getHeight(), 1f, 0);
        srcRect.set(cut.x, cut.y, frame.getWidth() - cut.x, frame.getHeight() - cut.y);
        dstRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(frame, srcRect, dstRect, framePaint);
        if (texture2) {
            dimPaint.setColor(0x99000000);
            canvas.drawRect(dstRect, dimPaint);
        }
    }
}
