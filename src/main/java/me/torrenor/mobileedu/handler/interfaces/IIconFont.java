/*
 * Exposes one accessor returning an Android Typeface for icon glyphs.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.graphics.Typeface;

public interface IIconFont {
    Typeface getIconFont();
}
