/*
 * Shows a main view for a FragmentActivity with an int enter flag and returns a boolean. It can
 * also close the view with a back key flag.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.support.v4.app.FragmentActivity;

public interface IViewMain {

	void close(FragmentActivity activity, boolean isByBackKey);

	boolean show(FragmentActivity activity, int enterFlag);

}
