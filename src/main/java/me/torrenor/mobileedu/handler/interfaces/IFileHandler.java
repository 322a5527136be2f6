package me.torrenor.mobileedu.handler.interfaces;

import java.io.File;

/**
 * The app's folders (cache, data, face data, camera album) and the local paths of downloaded
 * media. Folder paths end with a separator, so a file name can be appended directly.
 */
public interface IFileHandler {

    enum CacheDir {
        AVATAR, IMAGE, VIDEO, AUDIO, LOG
    }

    enum DataDir {
        COSTUM, DOWNLOAD, EMOJI, GIF, LOG
    }

    enum FaceDir {
        AVATAR, MODEL, PHOTO, TEMPLATE
    }

    String getCacheDirByType(CacheDir type);

    /**
     * The folder on the primary (external) storage, falling back to internal storage.
     */
    String getFileDirByType(DataDir type);

    /**
     * The folder in the app's internal data directory; null when that is unavailable.
     */
    String getDataFileDirByType(DataDir type);

    String getFaceFileDirByType(FaceDir type);

    /**
     * The public camera album; null when it cannot be created.
     */
    String getCameraAlbumFolder();

    void scanImageFile(String path);

    /**
     * Deletes a file, or a folder with everything in it.
     */
    void deleteFile(File file);

    String getLocalImageFilePath(String url);

    String getLocalVideoFilePath(String url);

    String getLocalAudioFilePath(String url);
}
