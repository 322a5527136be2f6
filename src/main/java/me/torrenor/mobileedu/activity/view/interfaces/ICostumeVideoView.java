/*
 * Costume video view whose two setters return the view for chaining, and which displays a bitmap
 * through showImage.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.graphics.Bitmap;

public interface ICostumeVideoView {

    ICostumeVideoView setCostume(String costumeId, boolean canPlaySound);

    ICostumeVideoView setTexture2(boolean setTexture2);

    void showImage(Bitmap bitmap);
}
