package me.torrenor.mobileedu.gameengine.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * A named bitmap a frame draws as a texture. The bitmap may be null (a file that could not be
 * read); then the size is 0 x 0 and nothing is drawn.
 */
public class BitmapData {
    private final String name;
    private final Bitmap bitmap;

    public BitmapData(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    /**
     * Never null; the path is the name.
     */
    public static BitmapData decodeFromFile(String path) {
        Bitmap bitmap = null;
        if (path != null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return new BitmapData(path, bitmap);
    }

    public static BitmapData decodeFromResource(Resources resources, int resId) {
        return new BitmapData("res:" + resId, BitmapFactory.decodeResource(resources, resId));
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
