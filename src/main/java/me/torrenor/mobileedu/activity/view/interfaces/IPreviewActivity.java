/*
 * Holds the activity's OpenGL pieces through paired getters and setters for the GLSurfaceView, the
 * GLBaseRenderer and the current IOpenGLView, plus a running flag that can only be set.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.opengl.GLSurfaceView;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;

public interface IPreviewActivity {

    GLSurfaceView getGlSurfaceView();

    GLBaseRenderer getGlBaseRenderer();

    IOpenGLView getCurrentOpenGLView();

    void setCurrentOpenGLView(IOpenGLView currentOpenGLView);

    void setOpenglRunning(boolean openglRunning);

    void setGlBaseRenderer(GLBaseRenderer glBaseRenderer);

    void setGlSurfaceView(GLSurfaceView glSurfaceView);
}
