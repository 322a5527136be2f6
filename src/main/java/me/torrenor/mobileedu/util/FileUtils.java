package me.torrenor.mobileedu.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.torrenor.mobileedu.handler.JsonHandler;
import me.torrenor.mobileedu.handler.interfaces.IJsonHandler;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.ISDCard;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * File reads, copies and moves. Failures are logged and leave the target as it was; none is
 * thrown to the caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FileUtils implements IFile {

    private static final int BUFFER_SIZE = 8192;

    @RootContext
    Context context;

    @Bean
    ZipUtils mZipUtils;

    @Bean(JsonHandler.class)
    IJsonHandler jsonHandler;

    @Bean(SDCard.class)
    ISDCard mSDCard;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * The asset's text as UTF-8; null when it cannot be read.
     */
    @Override
    public String readAssetFileAsString(String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            return readAll(is);
        } catch (IOException e) {
            Utils.debug("readAssetFileAsString " + fileName + " " + e.getMessage());
            return null;
        } finally {
            close(is);
        }
    }

    @Override
    public <T> T readJsonObjects(String path, Class<T> classOfT) {
        if (!isFileExists(path)) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            return jsonHandler.fromJson(readAll(is), classOfT);
        } catch (IOException e) {
            Utils.debug("readJsonObjects " + path + " " + e.getMessage());
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * True for an existing regular file; false for null, "", a folder or a missing path.
     */
    @Override
    public boolean isFileExists(String path) {
        return !Utils.isNull(path) && new File(path).isFile();
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    @Override
    public void deleteFile(String path) {
        if (Utils.isNull(path)) {
            return;
        }
        delete(new File(path));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the file, creating the target's folder; an existing target is replaced.
     */
    @Override
    public void copyFile(String fromPath, String toPath) {
        if (!isFileExists(fromPath) || Utils.isNull(toPath) || new File(fromPath).equals(new File(toPath))) {
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            makeParent(new File(toPath));
            is = new FileInputStream(fromPath);
            os = new FileOutputStream(toPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Utils.debug("copyFile " + fromPath + " -> " + toPath + " " + e.getMessage());
        } finally {
            close(is);
            close(os);
        }
    }

    /**
     * Moves the file; an existing target is replaced. Across file systems it is copied and the
     * source deleted.
     */
    @Override
    public void renameFile(String fromPath, String toPath) {
        if (!isFileExists(fromPath) || Utils.isNull(toPath)) {
            return;
        }
        File from = new File(fromPath);
        File to = new File(toPath);
        if (from.equals(to)) {
            return;
        }
        makeParent(to);
        if (!from.renameTo(to)) {
            File tmp = new File(toPath + ".tmp");
            copyFile(fromPath, tmp.getPath());
            if (tmp.length() == from.length() && tmp.renameTo(to)) {
                from.delete();
            } else {
                tmp.delete();
            }
        }
    }

    @Override
    public void createFolder(String path) {
        if (Utils.isNull(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * "/a/b/photo.jpg" gives "photo", "/a/b/archive.tar.gz" gives "archive.tar", "noext" gives
     * "noext".
     */
    @Override
    public String getFileNameWithoutSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public void saveBitmap(String path, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null || Utils.isNull(path)) {
            return;
        }
        OutputStream os = null;
        try {
            makeParent(new File(path));
            os = new FileOutputStream(path);
            bitmap.compress(format, quality, os);
            os.flush();
        } catch (IOException e) {
            Utils.debug("saveBitmap " + path + " " + e.getMessage());
        } finally {
            close(os);
        }
    }

    /**
     * Called when the shared storage is mounted or removed. The app's folders (FileHandler) are
     * looked up anew on every call, so no folder is held here that would need dropping.
     */
    @Override
    public void resetCachedFileDir() {
        Utils.debugFormat("resetCachedFileDir sdcard available: %s", mSDCard.isSdcardAvaliable());
    }

    private void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = is.read(buffer)) > 0) {
            bos.write(buffer, 0, n);
        }
        return bos.toString("UTF-8");
    }

    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
