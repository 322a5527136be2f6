package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import me.torrenor.mobileedu.handler.IconFontHandler_;
import me.torrenor.mobileedu.util.Utils;

/**
 * A TextView drawn in the app's icon font (TorreNorIcon.ttf), so its text shows as icons. Without
 * that font packaged it keeps the default typeface.
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
        init();
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        try {
            Typeface font = IconFontHandler_.getInstance_(getContext(), this).getIconFont();
            if (font != null) {
                setTypeface(font);
            }
        } catch (RuntimeException e) {
            Utils.debug("IconFontTextView no icon font: " + e.getMessage());
        }
    }
}
