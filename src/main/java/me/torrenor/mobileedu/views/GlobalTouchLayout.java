package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows every touch anywhere inside it to a listener before its children
 * get it (for instance to close an open panel on a touch elsewhere).
 */
public class GlobalTouchLayout extends RelativeLayout {

    public interface OnGlobalTouchListener {
        void onGlobalTouch(MotionEvent event);
    }

    private OnGlobalTouchListener onGlobalTouchListener;

    public GlobalTouchLayout(Context context) {
        super(context);
    }

    public GlobalTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGlobalTouchListener(OnGlobalTouchListener listener) {
        this.onGlobalTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onGlobalTouchListener != null) {
            onGlobalTouchListener.onGlobalTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
