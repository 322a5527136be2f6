/*
 * Each of the three constructors runs CustomEditText's set-up first, so the "+" prefix and its
 * watcher are in place. It then passes the field to UnKeyboardEditText.noSoftInput; nothing else
 * differs from the parent.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The country calling code field ({@link CustomEditText}) typed with the app's own keyboard.
 */
public class CustomUnKeyboardEditText extends CustomEditText {

    public CustomUnKeyboardEditText(Context context) {
        super(context);
        UnKeyboardEditText.noSoftInput(this);
    }

    public CustomUnKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        UnKeyboardEditText.noSoftInput(this);
    }

    public CustomUnKeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UnKeyboardEditText.noSoftInput(this);
    }
}
