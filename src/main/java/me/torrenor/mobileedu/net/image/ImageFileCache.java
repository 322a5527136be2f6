package me.torrenor.mobileedu.net.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;

/**
 * The image cache on disk: the image of a URL is the file named by the SHA-1 of the URL in the
 * image cache folder (as the avatar upload stores it).
 */
public class ImageFileCache {
    private final IFileHandler fileHandler;

    public ImageFileCache(Context context) {
        fileHandler = FileHandler_.getInstance_(context);
    }

    private File fileOf(String url) {
        return new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE) + SimpleSHA1.SHA1(url));
    }

    public boolean exist(String url) {
        return fileOf(url).exists();
    }

    /**
     * Writes the bitmap as PNG; returns false when the file cannot be written.
     */
    public boolean put(String url, Bitmap bitmap) {
        File file = fileOf(url);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (!written) {
                file.delete();
            }
            return written;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }
}
