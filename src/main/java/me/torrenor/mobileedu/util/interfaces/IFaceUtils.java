/*
 * Declares emoji and face helpers that turn text into Spannable output, load and cache emoji
 * images, and pause or resume animated spans per Context. Several getFaceTextImage overloads
 * differ by padding, bounds flag and a bigFace/isMenu variant. Two translateFaceInText overloads
 * convert a range starting at an offset, one with an end index and one with animation and offset
 * values.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;

public interface IFaceUtils {
	
	/**
	 * Declared as a pair with pauseAllAnimationSpans, both keyed by Context.
	 */
	void resumeAllAnimationSpans(Context context);
	
	void pauseAllAnimationSpans(Context context);
	
	boolean containEmoji(String text);

	Spannable getFaceTextImage(CharSequence charSequence, View container);

	/**
	 * Same parameters as the three-argument getFaceTextImage but a separate entry point for
	 * EditText content.
	 */
	Spannable decodeTextInEditText(CharSequence charSequence,
								   View container, boolean withEmojiBounds);

	Spannable getFaceTextImage(CharSequence charSequence, View container,
							   boolean withEmojiBounds);

	/**
	 * This overload takes start, animation and offset, while the one further down takes start and
	 * end. Both also need the container View.
	 */
	Spannable translateFaceInText(CharSequence text, int start,
								  boolean animation, int offset, View container);

	Spannable getFaceTextImage(CharSequence charSequence, int paddingTop,
							   View container);

	/**
	 * The boolean selects system images; the parameter name ImageName starts with an uppercase
	 * letter, unlike the others.
	 */
	Drawable getImageDrawable(String ImageName, boolean isSystem);

	void loadEmoji();

	Spannable translateFaceInText(CharSequence text, int start, int end,
								  View container);

	/**
	 * Applies a length limit to an EditText; how emoji count toward the length is left to the
	 * implementation.
	 */
	public void filterEditTextWithLength(EditText editText, int length);

	public String getEmojiPath(String face);

	public String getEmojiFileName(String face, String themeName);

	public void clearEmojiCache();

	/**
	 * A separate name rather than an overload, adding bigFace and isMenu flags to the
	 * withEmojiBounds form.
	 */
	public Spannable getFaceTextImage2(CharSequence charSequence,
									   View container, boolean withEmojiBounds, boolean bigFace, boolean isMenu);

}
