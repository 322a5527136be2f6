package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.graphics.Typeface;

import me.torrenor.mobileedu.handler.interfaces.IIconFont;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class IconFontHandler implements IIconFont {

    @RootContext
    Context   context;

    private Typeface iconFont = null;

    /**
     * Loads the typeface from assets on first use and reuses it afterwards. createFromAsset throws
     * if TorreNorIcon.ttf is not packaged.
     */
    @Override
    public Typeface getIconFont() {
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "TorreNorIcon.ttf");
        }
        return iconFont;
    }
}
