/*
 * Lets the first child be dragged only horizontally, between its starting position and the right
 * padding edge, using ViewDragHelper. The layout hands its touch events to the helper. The
 * callback limits the drag, reports a full slide on release and animates the child back, while
 * computeScroll drives that animation frame by frame. handleStart is shared between capture,
 * clamping and release, and holds the position the child returns to.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A bar whose first child is a handle dragged sideways ("slide to hang up"): let go at the far
 * right end, the listener is told; anywhere else, the handle slides back.
 */
public class SlidingBarRelativeLayout extends RelativeLayout {

    public interface OnSlideListener {
        void onSlideEnd();
    }

    private final ViewDragHelper dragHelper;
    private OnSlideListener onSlideListener;
    private int handleStart;

    public SlidingBarRelativeLayout(Context context) {
        this(context, null);
    }

    public SlidingBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the first child can be grabbed; other children, and a layout with no
                // children, ignore drags.
                return getChildCount() > 0 && child == getChildAt(0);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Recorded only when the handle is not settling, so grabbing it mid-return keeps
                // the original rest position rather than an in-between one.
                if (dragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) {
                    handleStart = capturedChild.getLeft();
                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the handle between its rest position and the right edge, so it can never
                // move left of where it started.
                return Math.max(handleStart, Math.min(left, maxLeft(child)));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Returning the current top locks out any vertical motion.
                return child.getTop();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero range lets the helper treat horizontal movement as a drag of the
                // child.
                return getWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // The listener fires only if the handle is released at or past the right end. In
                // every case the handle is then sent back.
                if (releasedChild.getLeft() >= maxLeft(releasedChild) && onSlideListener != null) {
                    onSlideListener.onSlideEnd();
                }
                // settleCapturedViewAt starts the return animation, and invalidate leads to
                // computeScroll, which advances it.
                dragHelper.settleCapturedViewAt(handleStart, releasedChild.getTop());
                invalidate();
            }
        });
    }

    private int maxLeft(View child) {
        return getWidth() - getPaddingRight() - child.getWidth();
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps requesting frames for as long as the helper is still moving the handle.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
