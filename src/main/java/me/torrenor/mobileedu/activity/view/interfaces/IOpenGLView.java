/*
 * Base OpenGL view contract. showPreview hands the view a root ViewGroup, a GLBaseRenderer and a
 * GLSurfaceView, while repaint, onPause and end take no arguments.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;

public interface IOpenGLView {

    void onPause();

    void repaint();

    void showPreview(ViewGroup root, GLBaseRenderer renderer, GLSurfaceView glSurfaceView);

    void end();
}
