package me.torrenor.mobileedu.gameengine.bone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.model.CostumeTextAttr;

/**
 * One display of a slot, drawn by a GL frame: an "image" display shows its image, a "video"
 * display the camera picture cut to the image's shape. It is as big as its image (scaled to the
 * project) and follows its slot's bone through its own transform.
 */
public class DBDisplay {
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    private final DBSlot slot;
    private final JsonDisplayData data;
    private String type;
    private DBTransform transform;
    private BitmapData image;
    private GLBaseFrame glBaseFrame;

    public DBDisplay(DBSlot slot, JsonDisplayData data) {
        this.slot = slot;
        this.data = data;
        this.type = TextUtils.isEmpty(data.getType()) ? TYPE_IMAGE : data.getType();
        reloadOriginTransform();
    }

    public String getName() {
        return data.getName();
    }

    public String getType() {
        return type;
    }

    /**
     * A new type gets a new frame at the next use.
     */
    public void setType(String type) {
        if (!type.equals(this.type)) {
            this.type = type;
            glBaseFrame = null;
        }
    }

    private DBArmature getArmature() {
        return slot.getSkin().getArmature();
    }

    /**
     * Made at the first use: a GLYUVVideoFrame for "video", else a GLBitmapFrame.
     */
    public synchronized GLBaseFrame getGlBaseFrame() {
        if (glBaseFrame == null) {
            DBArmature armature = getArmature();
            BitmapData bitmap = getImage();
            if (TYPE_VIDEO.equals(type)) {
                GLYUVVideoFrame videoFrame = new GLYUVVideoFrame(armature.getProject().getRenderer(), 0, 0, new Rect(), 0);
                if (bitmap.getBitmap() != null) {
                    videoFrame.setMaskBitmap(bitmap);
                }
                glBaseFrame = videoFrame;
            } else {
                glBaseFrame = new GLBitmapFrame(armature.getProject().getRenderer(), bitmap, 0, 0, new Rect());
            }
            update();
        }
        return glBaseFrame;
    }

    /**
     * The display's image, read from the costume once (an empty one after cancelLoad or when the
     * file is missing).
     */
    private BitmapData getImage() {
        if (image == null) {
            DBArmature armature = getArmature();
            image = armature.isLoadCancelled() ? new BitmapData(getName(), null)
                    : BitmapData.decodeFromFile(armature.getImageFile(getName()).getAbsolutePath());
        }
        return image;
    }

    public List<GLBaseView> getViews() {
        return new ArrayList<>(Arrays.asList(getGlBaseFrame().getView()));
    }

    /**
     * Reads the display's transform again at the project's current scale.
     */
    public void reloadOriginTransform() {
        transform = DBTransform.getInstanceNormalTransform(data.getTransform(), getArmature().getScaleFactor());
    }

    public void resetViewsRect() {
        update();
    }

    /**
     * Places the frame where the bone and the display's transform put it: centred there, as big
     * as the image times the scales, turned as the bone is turned.
     */
    public void update() {
        GLBaseFrame frame = glBaseFrame;
        if (frame == null) {
            getGlBaseFrame();
            return;
        }
        float[] boneMatrix;
        if (slot.getParent() != null) {
            boneMatrix = slot.getParent().getGlobalMatrix();
        } else {
            Point base = getArmature().getProject().getBasePoint();
            boneMatrix = new float[]{1, 0, 0, 1, base.x, base.y};
        }
        float[] m = new float[6];
        Bone.multiply(boneMatrix, Bone.toMatrix(transform), m);
        float scale = getArmature().getScaleFactor();
        BitmapData bitmap = getImage();
        float width = bitmap.getWidth() * scale * (float) Math.hypot(m[0], m[1]);
        float height = bitmap.getHeight() * scale * (float) Math.hypot(m[2], m[3]);
        float rotation = (float) Math.toDegrees(Math.atan2(m[1], m[0]));
        frame.setBorderRect(Math.round(m[4] - width / 2), Math.round(m[5] - height / 2),
                Math.round(m[4] + width / 2), Math.round(m[5] + height / 2));
        for (GLBaseView view : frame.getView()) {
            view.setRotation(rotation);
        }
    }

    /**
     * An image display shows the user's name instead of its image, written in the middle in the
     * attribute's size and colour (white when it has none).
     */
    public void setUserName(CostumeTextAttr attr, String userName) {
        GLBaseFrame frame = getGlBaseFrame();
        if (!(frame instanceof GLBitmapFrame)) {
            return;
        }
        BitmapData bitmap = getImage();
        int width = Math.max(1, bitmap.getWidth());
        int height = Math.max(1, bitmap.getHeight());
        Bitmap text = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(attr.getTextSize() > 0 ? attr.getTextSize() : height * 0.6f);
        int color = Color.WHITE;
        if (!TextUtils.isEmpty(attr.getTextColor())) {
            try {
                color = Color.parseColor(attr.getTextColor());
            } catch (IllegalArgumentException e) {
                color = Color.WHITE;
            }
        }
        paint.setColor(color);
        new Canvas(text).drawText(userName == null ? "" : userName, width / 2f,
                height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        ((GLBitmapFrame) frame).setBitmap(new BitmapData(getName() + ":" + userName, text));
    }
}
