package me.torrenor.mobileedu.util.interfaces;

import android.graphics.Bitmap;

public interface IFile {

    String readAssetFileAsString(String fileName);

    /**
     * The JSON file at path read as one object of the class; null when it is missing or unreadable.
     */
    <T> T readJsonObjects(String path, Class<T> classOfT);

    boolean isFileExists(String path);

    void deleteFile(String path);

    void copyFile(String fromPath, String toPath);

    void renameFile(String fromPath, String toPath);

    void createFolder(String path);

    String getFileNameWithoutSuffix(String path);

    void saveBitmap(String path, Bitmap bitmap, int quality, Bitmap.CompressFormat format);

    void resetCachedFileDir();
}
