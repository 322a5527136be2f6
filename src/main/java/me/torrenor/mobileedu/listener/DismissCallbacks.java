/*
 * Hooks that a swipe-to-dismiss list calls on its client while a row is dragged and after rows are
 * removed.
 */
package me.torrenor.mobileedu.listener;

import android.view.View;
import android.widget.ListView;

/**
 * Callbacks of a swipe-to-dismiss list.
 */
public interface DismissCallbacks {
    boolean canDismiss(int position);

    /**
     * Positions come highest first, so removing them in that order leaves the lower indices valid.
     */
    void onDismiss(ListView listView, int[] reverseSortedPositions);

    void onSwipeStart(View itemView, int position);

    void onSwipeEnd(View itemView, int position);

    void onSwiping(View itemView, int position, float progress);

    void onTouchMove(float deltaX, float deltaY);

    void onTouchUp(View itemView, int position);
}
