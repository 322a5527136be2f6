/*
 * Supplies a single shared file helper bound to the application context. Construction passes that
 * context to the superclass constructor, and init_ then fills the zip, JSON and SD card helpers
 * from their shared instances. getInstance_ and newInstance_ create the object at most once.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.JsonHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class FileUtils_
        extends FileUtils {
    private Context context_;
    private Object view_;
    private static FileUtils_ instance_;

    private FileUtils_(Context context, Object viewContext) {
        // newInstance_ already hands in the application context, so the superclass receives the
        // same context that context_ stores.
        super(context);
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static FileUtils_ getInstance_(Context context, Object viewContext) {
        FileUtils_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            FileUtils_.newInstance_(context);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    public static synchronized FileUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            // Set before init_ so cyclic lookups return this object.
            instance_ = new FileUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        this.mZipUtils = ZipUtils_.getInstance_(context_, this);
        this.jsonHandler = JsonHandler_.getInstance_(context_, this);
        this.mSDCard = SDCard_.getInstance_(context_, this);
    }

    public static FileUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
