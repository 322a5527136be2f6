package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobileedu.activity.view.interfaces.IPreviewActivity;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;

import org.androidannotations.annotations.Bean;

/**
 * A view that shows an OpenGL preview. Each showSurfaceView creates a new GLSurfaceView and
 * renderer and hands them, with the container from getSurfaceViewContainer, to the preview
 * manager that createOpenGlViewManager returns (created once, on the first show). The hosting
 * activity, when it is an IPreviewActivity, is told the current surface, renderer and OpenGL view
 * so its repaint loop draws them. hideSurfaceView undoes all of it.
 */
public abstract class BasePreviewContainerView<T extends IOpenGLView> extends BaseRelativeLayout {

    /**
     * Renderer listener used until the preview manager sets its own in showPreview.
     */
    private static final GLBaseRenderer.StateListener IDLE_LISTENER = new GLBaseRenderer.StateListener() {
        @Override
        public void onDestroyed() {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    };

    @Bean(EventSender.class)
    IEventSender eventSender;

    private T openGLViewManager;
    private GLSurfaceView glSurfaceView;
    private GLBaseRenderer glBaseRenderer;

    public BasePreviewContainerView(Context context) {
        super(context);
    }

    public BasePreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePreviewContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The object that draws into the surface.
     */
    protected abstract T createOpenGlViewManager();

    /**
     * Where the surface goes; this view itself unless a subclass names a child.
     */
    protected ViewGroup getSurfaceViewContainer() {
        return this;
    }

    /**
     * Null until the first showSurfaceView.
     */
    protected T getOpenGLViewManager() {
        return openGLViewManager;
    }

    public boolean isSurfaceViewShown() {
        return glSurfaceView != null;
    }

    /**
     * Does nothing while a surface is already shown.
     */
    public void showSurfaceView() {
        if (glSurfaceView != null) {
            return;
        }
        if (openGLViewManager == null) {
            openGLViewManager = createOpenGlViewManager();
        }
        if (openGLViewManager == null) {
            return;
        }
        ViewGroup container = getSurfaceViewContainer();
        if (container == null) {
            container = this;
        }
        glSurfaceView = new GLSurfaceView(getContext());
        glBaseRenderer = new GLBaseRenderer(glSurfaceView, IDLE_LISTENER, true);
        IPreviewActivity previewActivity = getPreviewActivity();
        if (previewActivity != null) {
            previewActivity.setGlSurfaceView(glSurfaceView);
            previewActivity.setGlBaseRenderer(glBaseRenderer);
            previewActivity.setCurrentOpenGLView(openGLViewManager);
        }
        openGLViewManager.showPreview(container, glBaseRenderer, glSurfaceView);
    }

    /**
     * Ends the preview, removes the surface and clears what showSurfaceView told the activity,
     * unless the activity has moved on to another surface in the meantime.
     */
    public void hideSurfaceView() {
        if (glSurfaceView == null) {
            return;
        }
        GLSurfaceView surfaceView = glSurfaceView;
        GLBaseRenderer renderer = glBaseRenderer;
        glSurfaceView = null;
        glBaseRenderer = null;
        if (openGLViewManager != null) {
            openGLViewManager.end();
        }
        renderer.stop();
        ViewParent parent = surfaceView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(surfaceView);
        }
        IPreviewActivity previewActivity = getPreviewActivity();
        if (previewActivity != null) {
            if (previewActivity.getCurrentOpenGLView() == openGLViewManager) {
                previewActivity.setCurrentOpenGLView(null);
            }
            if (previewActivity.getGlSurfaceView() == surfaceView) {
                previewActivity.setGlSurfaceView(null);
                previewActivity.setGlBaseRenderer(null);
            }
        }
    }

    private IPreviewActivity getPreviewActivity() {
        Context context = getContext();
        return context instanceof IPreviewActivity ? (IPreviewActivity) context : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }
}
