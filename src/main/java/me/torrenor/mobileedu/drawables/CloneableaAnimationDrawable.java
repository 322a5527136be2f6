/*
 * Adds a public clone that returns this subclass type by casting super.clone().
 */
package me.torrenor.mobileedu.drawables;

import android.graphics.drawable.AnimationDrawable;

public class CloneableaAnimationDrawable extends AnimationDrawable implements
		Cloneable {
	@Override
	public CloneableaAnimationDrawable clone() {
		// Returned as null when super.clone() throws; the catch only prints.
		CloneableaAnimationDrawable newInstance = null;
		try {
			newInstance = (CloneableaAnimationDrawable) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newInstance;
	}
}
