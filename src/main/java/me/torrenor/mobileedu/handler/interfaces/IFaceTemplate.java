/*
 * Declares face template download and avatar creation from a cached or picture file, given Rect
 * regions.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.graphics.Rect;

import java.util.List;

public interface IFaceTemplate {

    void downloadFaceTemplates(boolean isLocalFile);

    void createAvatarImage(String inputFile, boolean isCachedFile, List<Rect> rects);

    void createAvatarImageFromPic(String PicFile, List<Rect> rects);

}
