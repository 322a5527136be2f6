/*
 * Holds one lazily created, process-wide LanguageUtils_ instance and wires in its dependencies
 * before returning it. The constructor stores the application context, and init_ then fills the
 * inherited preference stores, context and file helper, so the instance is ready for its first
 * call.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.SystemSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class LanguageUtils_
    extends LanguageUtils
{

    private static LanguageUtils_ instance_;
    /**
     * Always the application context, so the static instance does not keep a passed-in Activity
     * alive.
     */
    private Context context_;
    private Object view_;

    private LanguageUtils_(Context context,
        Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static LanguageUtils_ getInstance_(Context context,
        Object view) {
        if (LanguageUtils_.instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            return newInstance_(context);
        }
        return LanguageUtils_.instance_;
    }

    /**
     * Synchronized with a null check inside, so concurrent first calls create one instance and run
     * init_ once.
     */
    public static synchronized LanguageUtils_ newInstance_(Context context) {
        if (LanguageUtils_.instance_ == null) {
            LanguageUtils_.instance_ = new LanguageUtils_(context.getApplicationContext(), null);
            LanguageUtils_.instance_.init_();
        }
        return LanguageUtils_.instance_;
    }

    /**
     * Both preference stores and the file helper are built from the application context; the file
     * helper comes from its own getInstance_, so it is the same shared instance other callers get.
     */
    private void init_() {
        langSP = new LangSP_(context_);
        systemSp = new SystemSP_(context_);
        context = context_;
        fileUtils = FileUtils_.getInstance_(context_, this);
    }

    public static LanguageUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
