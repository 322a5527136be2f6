/*
 * Emoji picture preview bound to a GLSurfaceView, with a capture method and resume and pause
 * hooks.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.opengl.GLSurfaceView;

public interface ITakeEmojiPicturePreview {

    void showPreview(GLSurfaceView glSurfaceView);

    void takePicture();

    void onResume();

    void onPause();
}
