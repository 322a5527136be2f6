/*
 * Provides the one shared face helper, created on first request with the application context.
 * After construction, init_ sets the inherited context and pulls the file, database and
 * file-handler helpers from their own shared instances. Only then does it call afterInject, so
 * that hook sees every field filled.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class FaceUtils_
        extends FaceUtils {
    private Context context_;
    private Object view_;
    private static FaceUtils_ instance_;

    private FaceUtils_(Context context, Object viewContext) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static FaceUtils_ getInstance_(Context context, Object viewContext) {
        FaceUtils_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            FaceUtils_.newInstance_(context);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    public static synchronized FaceUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            // Assigning instance_ before init_ means nested lookups that come back to this class
            // receive this object rather than recursing.
            instance_ = new FaceUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        this.fileUtils = FileUtils_.getInstance_(context_, this);
        this.dbHandler = DBHandler_.getInstance_(context_, this);
        this.fileHandler = FileHandler_.getInstance_(context_, this);
        // Must stay last, because it relies on the fields set above.
        afterInject();
    }

    public static FaceUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
