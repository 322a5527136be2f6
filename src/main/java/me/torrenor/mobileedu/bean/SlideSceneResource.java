/*
 * One page of a slide scene, which may exist as a local path, an uploaded url, or both. A page
 * counts as ready when its url is non-empty. Uploading sends the compressed copy of path, or path
 * itself when compression yields nothing, then stores the returned url and sends an upload-result
 * event carrying this object. doUpload does nothing while isUploading is true.
 */
package me.torrenor.mobileedu.bean;

import android.text.TextUtils;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.util.Utils;

public class SlideSceneResource {
    private String path;
    private String url;
    private String sceneId;
    private int pageNumber;
    private int totalPageNumber;
    private boolean isUploading;
    private boolean isFirstResource;
    private boolean isLastResource;
    private String compressPath;


    /**
     * There is no local path, so uploadFile() never uploads for this instance; a non-empty url
     * makes it ready at once.
     */
    public SlideSceneResource(String url, String sceneId, int pageNumber, int totalPageNumber) {
        this.url = url;
        this.sceneId = sceneId;
        this.pageNumber = pageNumber;
        this.totalPageNumber = totalPageNumber;
    }

    public SlideSceneResource(String path, String url, String sceneId, int pageNumber, int totalPageNumber, boolean isUploading) {
        this.path = path;
        this.url = url;
        this.sceneId = sceneId;
        this.pageNumber = pageNumber;
        this.totalPageNumber = totalPageNumber;
        this.isUploading = isUploading;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public boolean isFirstResource() {
        return isFirstResource;
    }

    public void setIsFirstResource(boolean isFirstResource) {
        this.isFirstResource = isFirstResource;
    }

    public boolean isLastResource() {
        return isLastResource;
    }

    public void setIsLastResource(boolean isLastResource) {
        this.isLastResource = isLastResource;
    }

    /**
     * Readiness depends only on the url; path and upload state are not checked.
     */
    public boolean isResourceReady() {
        return !TextUtils.isEmpty(url);
    }

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

    public String getCompressPath() {
        // An empty or null result is not kept as final, so compression is tried again on the next
        // call.
        if (TextUtils.isEmpty(compressPath)) {
            compressPath = DuduMessageActions_.getInstance_(MainApp_.getInstance()).compressImage(path);
        }
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    @Override
    public String toString() {
        return "SlideSceneResource{" +
                "path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", pageNumber=" + pageNumber +
                ", totalPageNumber=" + totalPageNumber +
                ", isUploading=" + isUploading +
                ", isFirstResource=" + isFirstResource +
                ", isLastResource=" + isLastResource +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SlideSceneResource that = (SlideSceneResource) o;

        // Identity is page number, total pages, url and scene id; path, compressPath and the flags
        // are ignored. Because url is part of it, an upload that sets url changes both equals and
        // hashCode. An instance held in a hashed collection must be removed and re-added around
        // the upload.
        if (pageNumber != that.pageNumber) return false;
        if (totalPageNumber != that.totalPageNumber) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return !(sceneId != null ? !sceneId.equals(that.sceneId) : that.sceneId != null);

    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
        result = 31 * result + pageNumber;
        result = 31 * result + totalPageNumber;
        return result;
    }

    /**
     * When sync is true, doUpload(true) is called directly, skipping the ready and path checks.
     * When false, the call goes through uploadFile(), which uploads with force false and only when
     * needed.
     */
    public void uploadFile(boolean sync) {
        if (sync) {
            doUpload(sync);
        } else {
            uploadFile();
        }
    }

    public void uploadFile() {
        // Uploads only when there is no url yet and there is a local path; otherwise it returns
        // without doing anything.
        if (!isResourceReady()) {
            if (!TextUtils.isEmpty(path)) {
                doUpload(false);
            }
        }
    }

    private void doUpload(boolean force) {
        // A call made while the flag is set returns at once, with no upload and no event.
        if (!isUploading()) {
            setIsUploading(true);
            String uploadPictureFilePath = getCompressPath();
            // Falls back to the original file when no compressed path is available.
            if (TextUtils.isEmpty(uploadPictureFilePath)) {
                uploadPictureFilePath = path;
            }
            Utils.debugFormat("CallSceneDebug doUpload %s", uploadPictureFilePath);
            String newUrl = DuduMessageActions_.getInstance_(MainApp_.getInstance()).uploadOriginImage(uploadPictureFilePath, force);
            if (newUrl != null) {
                Utils.debugFormat("CallSceneDebug upload url : %s", newUrl);
            } else {
                Utils.debugFormat("CallSceneDebug upload error !!!");
            }
            // A null result is stored as well, so the resource is left not ready and a later
            // uploadFile() call will try again.
            setUrl(newUrl);
            // The flag is cleared before the event is sent, so listeners that call uploadFile
            // again are not blocked by it.
            setIsUploading(false);
            Utils.debugFormat("CallSceneResource upload finish");
            EventSender_.getInstance_(MainApp_.getInstance()).sendImageShareUploadResult(this);
        }
    }


}
