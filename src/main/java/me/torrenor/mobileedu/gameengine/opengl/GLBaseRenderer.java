/*
 * Sets up an OpenGL ES 2.0 GLSurfaceView, then on each render-thread frame draws an ordered list
 * of views over a cleared background, advances three kinds of animations and forwards the surface
 * callbacks to a StateListener. Other threads change the views, animators and animation
 * collections, and each access locks the collection it touches. Teardown spans several frames:
 * stop() clears the running flag, then onDrawFrame calls beforeDestroy on every view, waits one
 * frame, destroys them and finally reports onDestroyed. With autoRenderer set, each frame requests
 * the next one, so the when-dirty surface renders continuously.
 */
package me.torrenor.mobileedu.gameengine.opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.gameengine.bone.DBProject;
import me.torrenor.mobileedu.gameengine.bone.IDBAnimation;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.Utils;

public class GLBaseRenderer implements GLSurfaceView.Renderer {
    /**
     * Receives the same three renderer callbacks, which are forwarded to it, plus onDestroyed once
     * the multi-frame teardown has finished.
     */
    public interface StateListener extends GLSurfaceView.Renderer {
        void onDestroyed();
    }

    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    private final String TAG = GLBaseRenderer.class.getSimpleName();
    /**
     * Background clear color components in the 0..1 range, written by setBackground and read on
     * the render thread.
     */
    float red, green, blue, alpha;
    /**
     * Teardown progress counter: 0 runs beforeDestroy, 1 waits a frame, 2 destroys.
     */
    private int destroyStep = 0;
    /**
     * Draw order: views later in the list are drawn after, and so over, earlier ones.
     */
    private List<GLBaseView> children = new ArrayList<>();
    private List<GLAnimator> animators = new ArrayList<>();
    /**
     * Animations keyed by DBProject.hashCode(), so two projects with equal hash codes share one
     * slot.
     */
    private Map<Integer, IDBAnimation> idbAnimationMap = new HashMap<>();
    private List<IDBAnimation> idbAnimationList = new ArrayList<>();


    /**
     * Volatile because stop() is usually called off the render thread, which reads this flag in
     * onDrawFrame.
     */
    private volatile boolean running = true;
    private boolean destroyed = false;
    private boolean autoRenderer = true;

    private GLSurfaceView glSurfaceView;
    private StateListener listener;

    public GLBaseRenderer(GLSurfaceView glSurfaceView, StateListener listener, boolean autoRenderer) {
        this.glSurfaceView = glSurfaceView;
        this.autoRenderer = autoRenderer;
        // The client version must be set before setRenderer, and the render mode only after it, as
        // GLSurfaceView requires.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Only forwards; no GL state is set here.
        this.listener.onSurfaceCreated(gl, eglConfig);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Utils.debug("GameEngine surfaceChanged");
        GLES20.glViewport(0, 0, width, height); // 告诉OPENGL在哪里可视化地画图片
        // Example: 1080x1920 gives a ratio of 0.5625, so the frustum spans -0.5625..0.5625
        // horizontally and -1..1 vertically, with near 3 and far 7.
        float ratio = (float) width / height;
        Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
        // The eye sits 3.00001 units from the origin, so geometry at z=0 lies just inside the near
        // plane of 3; there is no model matrix, so MVP is projection times view.
        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -3 - 0.00001f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
        this.listener.onSurfaceChanged(gl, width, height);
    }

    public void addView(GLBaseView view) {
        synchronized (children) {
            // Duplicates are found with contains, so re-adding a view that equals one already
            // present changes nothing.
            if (!children.contains(view)) {
                children.add(view);
            }
        }
    }

    public void addViews(GLBaseView[] views) {
        synchronized (children) {
            for (GLBaseView view : views) {
                if (!children.contains(view)) {
                    children.add(view);
                }
            }
        }
    }

    public void addViews(List<GLBaseView> views) {
        synchronized (children) {
            for (GLBaseView view : views) {
                if (!children.contains(view)) {
                    children.add(view);
                }
            }
        }
    }

    public void removeView(GLBaseView view) {
        synchronized (children) {
            children.remove(view);
        }
        // The view is destroyed on the GL thread, where its context is current; this is queued
        // even if the view was not in the list.
        glSurfaceView.queueEvent(view::destroy);
    }

    public void bringViewToTop(GLBaseView view) {
        synchronized (children) {
            if (children.contains(view)) {
                children.remove(view);
                children.add(view);
            }
        }
    }

    public void bringViewTobottom(GLBaseView view) {
        synchronized (children) {
            if (children.contains(view)) {
                // Skipped when the view is already first, so no reordering is done.
                if (children.size() > 0 && children.get(0) != view) {
                    Log.d(TAG, "bringViewTobottom ");
                    children.remove(view);
                    children.add(0, view);
                }
            }
        }
    }

    static long lastSta = System.currentTimeMillis();
    long lastGC = System.currentTimeMillis();

    @Override
    public void onDrawFrame(GL10 gl) {
        // Every 10000 ms the static GLBaseView.destroyTextures runs on the render thread before
        // drawing.
        if (System.currentTimeMillis() - lastGC > 10000) {
            GLBaseView.destroyTextures();
            lastGC = System.currentTimeMillis();
        }
        if (!destroyed) {
            // The clear color set on the next line takes effect on the following frame's clear, so
            // a setBackground change appears one frame later.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(red, green, blue, alpha);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // After stop(), animators and the listener's draw are skipped, but views keep being
            // drawn until teardown finishes.
            if (running) {
                runAnimators();
                this.listener.onDrawFrame(gl);
            }
            synchronized (children) {
                // Indexing instead of an iterator; the lock keeps other threads from changing the
                // list mid-loop.
                for (int i = 0; i < children.size(); i++) {
                    GLBaseView view = children.get(i);
                    if (view != null && view.isVisible())
                        view.draw();
                }
            }
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }
        // Traced from stop(): frame one calls beforeDestroy and sets the step to 1, frame two
        // raises it to 2, frame three destroys. Each frame requests the next regardless of
        // autoRenderer, so teardown completes in when-dirty mode.
        if (!running && !destroyed) {
            Utils.debugFormat("CallService liveActivity destroy renderer %d", destroyStep);
            switch (destroyStep) {
                case 0:
                    synchronized (children) {
                        for (GLBaseView view : children) {
                            view.beforeDestroy();
                        }
                    }
                    destroyStep = 1;
                    break;
                case 2:
                    destroy();
                    break;
                default:
                    destroyStep++;
                    break;
            }
            glSurfaceView.requestRender();
        } else {
            if (autoRenderer)
                glSurfaceView.requestRender();
        }
    }

    /**
     * Runs on the render thread from onDrawFrame, so views are destroyed directly instead of
     * queued; the animation map and list are left untouched.
     */
    private void destroy() {
        synchronized (children) {
            for (GLBaseView view : children) {
                view.destroy();
            }
            children.clear();
            animators.clear();
        }
        // Once set, onDrawFrame no longer clears or draws.
        destroyed = true;
        this.listener.onDestroyed();
    }

    public void setAlpha(float alpha) {
        synchronized (children) {
            for (GLBaseView view : children) {
                view.setAlpha(alpha);
            }
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setAutoRenderer(boolean autoRenderer) {
        this.autoRenderer = autoRenderer;
    }

    public float[] getMMVPMatrix(@NonNull float[] matrix) {
        // Hands the caller's buffer and the combined matrix to MyGLUtils.copyFloats; before
        // onSurfaceChanged the matrix is all zeros.
        return MyGLUtils.copyFloats(matrix, mMVPMatrix);
    }

    public void removeViews(GLBaseView[] views) {
        if (views != null) {
            for (GLBaseView view : views) {
                removeView(view);
            }
        }
    }

    /**
     * Unlike the array overload, this has no null check, so a null list throws
     * NullPointerException.
     */
    public void removeViews(List<GLBaseView> views) {
        for (GLBaseView view : views) {
            removeView(view);
        }
    }

    public void addAnimator(GLAnimator animator) {
        synchronized (animators) {
            animators.add(animator);
        }
    }

    public void removeAnimator(GLAnimator animator) {
        synchronized (animators) {
            animators.remove(animator);
        }
    }

    private void runAnimators() {
        synchronized (animators) {

            // Removing through the iterator avoids ConcurrentModificationException; finished
            // animators get onEnd exactly once here before removal.
            Iterator<GLAnimator> iterator = animators.iterator();
            while (iterator.hasNext()) {
                GLAnimator animator = iterator.next();
                if (animator.isOver()) {
                    animator.onEnd();
                    iterator.remove();
                } else {
                    animator.updateAnimator();
                }
            }
        }
        synchronized (idbAnimationList) {
            Iterator<IDBAnimation> iterator = idbAnimationList.iterator();
            while (iterator.hasNext()) {
                IDBAnimation animator = iterator.next();
                // Ended list animations are dropped without any callback.
                if (animator.isEnded()) {
                    iterator.remove();
                } else {
                    animator.doAnimation();
                }
            }
        }
        synchronized (idbAnimationMap) {
            Set<Map.Entry<Integer, IDBAnimation>> entrySet = idbAnimationMap.entrySet();
            // Map entries have no end check: they animate every frame until deleteDBAnimation or a
            // clear removes them.
            for (Map.Entry<Integer, IDBAnimation> entry :
                    entrySet) {
                entry.getValue().doAnimation();
            }
        }
    }

    public void clear(boolean destroy) {
        synchronized (children) {
            if (destroy) {
                // Destruction is queued to the GL thread, while the lists are emptied immediately;
                // unlike destroy(), this neither marks the renderer destroyed nor notifies the
                // listener.
                FuncList.from(children).iterate(view -> glSurfaceView.queueEvent(view::destroy));
            }
            children.clear();
        }
        synchronized (animators) {
            animators.clear();
        }

        synchronized (idbAnimationMap) {
            idbAnimationMap.clear();
        }

        synchronized (idbAnimationList) {
            idbAnimationList.clear();
        }

    }

    public void addDBAnimation(DBProject dbProject, IDBAnimation idbAnimation) {
        // A null animation is always stored; a non-null one is stored only when it does not equal
        // the one already in that slot.
        if (idbAnimation == null ||
                !idbAnimation.equals(idbAnimationMap.get(dbProject.hashCode()))) {
            synchronized (idbAnimationMap) {
                idbAnimationMap.put(dbProject.hashCode(), idbAnimation);
            }
        }
    }

    public void pauseDBAnimation(DBProject dbProject) {
        // No-op when the project has no stored animation.
        if (idbAnimationMap.get(dbProject.hashCode()) != null) {
            idbAnimationMap.get(dbProject.hashCode()).pause();
        }
    }

    public void resumeDBAnimation(DBProject dbProject) {
        if (idbAnimationMap.get(dbProject.hashCode()) != null) {
            idbAnimationMap.get(dbProject.hashCode()).resume();
        }
    }

    public void removeIDBAnimation(IDBAnimation idbAnimation) {
        synchronized (idbAnimationList) {
            idbAnimationList.remove(idbAnimation);
        }
    }

    public IDBAnimation deleteDBAnimation(DBProject dbProject) {
        synchronized (idbAnimationMap) {
            // Returns the removed animation, or null when the slot was empty.
            return idbAnimationMap.remove(dbProject.hashCode());
        }
    }

    public void clearDBAnimation() {
        synchronized (idbAnimationMap) {
            idbAnimationMap.clear();
        }
    }

    public Map<Integer, IDBAnimation> getIdbAnimationMap() {
        return idbAnimationMap;
    }

    public void setIdbAnimationMap(Map<Integer, IDBAnimation> idbAnimationMap) {
        // Locks use whichever collection the field holds at that moment, so replacing it changes
        // the object that later calls synchronize on.
        this.idbAnimationMap = idbAnimationMap;
    }

    int count = 0;

    public void addIdbAnimationToList(IDBAnimation idbAnimation) {
        synchronized (idbAnimationList) {
            idbAnimationList.add(idbAnimation);
        }
    }

    public List<IDBAnimation> getIdbAnimationList() {
        return idbAnimationList;
    }

    public void setIdbAnimationList(List<IDBAnimation> idbAnimationList) {
        this.idbAnimationList = idbAnimationList;
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public StateListener getListener() {
        return listener;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void setBackground(int color) {
        // Unpacks an ARGB int: 0x80FF0000 gives blue 0, green 0, red 1.0, and alpha 128/255 of
        // about 0.502; masking with 0xff removes the sign bits that the shift by 24 extends.
        blue = (float) (color & 0xff) * 1f / 255f;
        green = (float) (color >> 8 & 0xff) * 1f / 255f;
        red = (float) (color >> 16 & 0xff) * 1f / 255f;
        alpha = (float) (color >> 24 & 0xff) * 1f / 255f;
    }

}
