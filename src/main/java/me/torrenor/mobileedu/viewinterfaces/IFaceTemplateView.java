/*
 * Three success flags: downloading a face template, creating one, and creating one from an image.
 */
package me.torrenor.mobileedu.viewinterfaces;

/**
 * Answers of FaceTemplateHandler.
 */
public interface IFaceTemplateView {
    void faceTemplateDownloadResponse(boolean isSucc);

    void createFaceTemplateResponse(boolean isSucc);

    void createFaceTemplateFromImageResponse(boolean isSucc);
}
