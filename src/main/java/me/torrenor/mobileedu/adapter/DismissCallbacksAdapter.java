/*
 * A no-op implementation of DismissCallbacks. canDismiss returns false for every position, and
 * every other callback does nothing. A subclass can extend it and override only the hooks it
 * needs.
 */
package me.torrenor.mobileedu.adapter;

import android.view.View;
import android.widget.ListView;

import me.torrenor.mobileedu.listener.DismissCallbacks;

public class DismissCallbacksAdapter implements DismissCallbacks {

	@Override
	public boolean canDismiss(int position) {
		return false;
	}

	/**
	 * Does nothing with the positions it receives.
	 */
	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
	}

	@Override
	public void onSwipeStart(View itemView, int position) {
	}

	@Override
	public void onSwipeEnd(View itemView, int position) {
	}

	@Override
	public void onSwiping(View itemView, int position, float progress) {

	}

	@Override
	public void onTouchMove(float deltaX, float deltaY) {

	}

	@Override
	public void onTouchUp(View itemView, int position) {

	}
}
