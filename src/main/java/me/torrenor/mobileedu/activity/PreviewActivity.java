/*
 * Base activity that holds the OpenGL surface, renderer and current GL view set by callers, and
 * drives rendering by polling. onCreate starts repaintOpenGL, which requests a render while a call
 * is not idle or openglRunning is true. It then reschedules itself on BackgroundExecutor every 60
 * ms until isDestoryed is set.
 */
package me.torrenor.mobileedu.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;

import me.torrenor.mobileedu.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobileedu.activity.view.interfaces.IPreviewActivity;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;

import org.androidannotations.api.BackgroundExecutor;

public class PreviewActivity extends BaseActivity implements IPreviewActivity {
	
	protected boolean openglRunning = true;
	protected GLSurfaceView glSurfaceView;
	protected GLBaseRenderer glBaseRenderer;
	protected IOpenGLView currentOpenGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		repaintOpenGL();
	}
	
	@Override
	public void setOpenglRunning(boolean isRunning) {
		openglRunning = isRunning;
	}

	@Override
	public void setGlSurfaceView(GLSurfaceView surfaceView) {
		glSurfaceView = surfaceView;
	}
	
	@Override
	public GLSurfaceView getGlSurfaceView() {
		return glSurfaceView;
	}

	@Override
	public void setGlBaseRenderer(GLBaseRenderer render) {
		glBaseRenderer = render;
	}

	@Override
	public GLBaseRenderer getGlBaseRenderer() {
		return glBaseRenderer;
	}

	@Override
	public void setCurrentOpenGLView(IOpenGLView glView) {
		currentOpenGLView = glView;
	}

	@Override
	public IOpenGLView getCurrentOpenGLView() {
		return currentOpenGLView;
	}

	/**
	 * Requests a render when needed and reschedules itself in the background
	 * every 60 ms until the activity is destroyed.
	 */
	protected void repaintOpenGL(){
		// The surface is skipped while it is unset or has no parent, that is, while it is not
		// attached to a view hierarchy.
		if(needdrawOpenGL() && glSurfaceView != null && glSurfaceView.getParent() != null){
			glSurfaceView.requestRender();
		}

		if(!isDestoryed){
			// Each pass queues a fresh task delayed by 60 ms; the isDestoryed check above is the
			// only thing that ends the chain.
			BackgroundExecutor.execute(new BackgroundExecutor.Task("", 60, "") {
				@Override
				public void execute() {
					try {
						repaintOpenGL();
					} catch (Throwable e) {
						// If repaintOpenGL throws, the error goes to the default handler and this
						// chain is not rescheduled, because the scheduling step was never reached.
						Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
					}
				}
			});
		}
	}
	
	private boolean needdrawOpenGL(){
		// openglRunning starts out true, so rendering continues until a caller turns it off or a
		// call is active.
		return CallState.getInstance().isNotStatus(CallState.Status.Idle) || this.openglRunning;
	}
}
