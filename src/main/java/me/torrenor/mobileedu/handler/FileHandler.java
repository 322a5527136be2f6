package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Folders live under the app's own storage: files on the external files dir (internal files dir
 * when there is none), caches on the external cache dir (internal cache dir when there is none).
 * Each folder is created when asked for.
 */
@EBean
public class FileHandler implements IFileHandler {

    @RootContext
    Context context;

    @Override
    public String getCacheDirByType(CacheDir type) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return folder(root, type.name().toLowerCase(Locale.US));
    }

    @Override
    public String getFileDirByType(DataDir type) {
        return folder(filesRoot(), type.name().toLowerCase(Locale.US));
    }

    @Override
    public String getDataFileDirByType(DataDir type) {
        File root = context.getFilesDir();
        return root == null ? null : folder(root, type.name().toLowerCase(Locale.US));
    }

    @Override
    public String getFaceFileDirByType(FaceDir type) {
        return folder(filesRoot(), "face" + File.separator + type.name().toLowerCase(Locale.US));
    }

    @Override
    public String getCameraAlbumFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    @Override
    public void scanImageFile(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    @Override
    public void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    @Override
    public String getLocalImageFilePath(String url) {
        return getCacheDirByType(CacheDir.IMAGE) + localName(url, ".jpg");
    }

    @Override
    public String getLocalVideoFilePath(String url) {
        return getCacheDirByType(CacheDir.VIDEO) + localName(url, ".mp4");
    }

    @Override
    public String getLocalAudioFilePath(String url) {
        return getCacheDirByType(CacheDir.AUDIO) + localName(url, ".amr");
    }

    private File filesRoot() {
        File root = context.getExternalFilesDir(null);
        return root == null ? context.getFilesDir() : root;
    }

    private String folder(File root, String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The same url always gives the same name: the MD5 of the whole url, with the extension of its
     * path (query left out), or the given default when the path has none.
     */
    private String localName(String url, String defaultExtension) {
        String path = url == null ? "" : url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String lastSegment = path.substring(path.lastIndexOf('/') + 1);
        int dot = lastSegment.lastIndexOf('.');
        String extension = dot > 0 ? lastSegment.substring(dot) : defaultExtension;
        return Utils.getMD5(url == null ? "" : url) + extension;
    }
}
