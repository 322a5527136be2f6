/*
 * Subclass of ShortCutCreator that fills mShortcutSp and mApp. getInstance_ builds a new instance
 * on each call, and the constructor stores the context and runs init_. rebind replaces the context
 * and reruns init_.
 */
package me.torrenor.mobileedu.bean;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.sp.ShortcutSP_;

public class ShortCutCreator_ extends ShortCutCreator {

    private Context context_;
    private Object rootFragment_;

    private ShortCutCreator_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ShortCutCreator_ getInstance_(Context context, Object rootFragment) {
        return new ShortCutCreator_(context, rootFragment);
    }

    public static ShortCutCreator_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // mShortcutSp follows context_, while mApp always comes from MainApp_.getInstance()
        // whatever context was given.
        mShortcutSp = new ShortcutSP_(context_);
        mApp = MainApp_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
