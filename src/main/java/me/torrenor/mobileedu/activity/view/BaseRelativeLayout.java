package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.activity.view.interfaces.ILifeCycle;
import me.torrenor.mobileedu.activity.view.interfaces.ILifeCycleManager;

/**
 * A RelativeLayout that can follow the lifecycle of the activity that hosts it. While registered
 * (registerLifeCycle), the activity's ILifeCycleManager forwards onStart, onResume, onPause,
 * onStop and onDestroy to it. The callbacks do nothing here; subclasses override the ones they
 * need.
 */
public class BaseRelativeLayout extends RelativeLayout implements ILifeCycle {

    public BaseRelativeLayout(Context context) {
        super(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing when no context in the wrapper chain manages lifecycle objects, for instance
     * when the view is built with the application context.
     */
    protected void registerLifeCycle() {
        ILifeCycleManager manager = getLifeCycleManager();
        if (manager != null) {
            manager.registerLifeCycle(this);
        }
    }

    protected void unregisterLifeCycle() {
        ILifeCycleManager manager = getLifeCycleManager();
        if (manager != null) {
            manager.unregisterLifeCycle(this);
        }
    }

    private ILifeCycleManager getLifeCycleManager() {
        Context context = getContext();
        while (context != null) {
            if (context instanceof ILifeCycleManager) {
                return (ILifeCycleManager) context;
            }
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
