/*
 * Supplies one shared DBProjectFactory_ per process, created lazily under the class lock and bound
 * to the application context. On creation, init_ fills fileUtils and costumeAction from their own
 * getInstance_ calls before the instance is returned.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.content.Context;

import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.util.FileUtils_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class DBProjectFactory_
    extends DBProjectFactory
{

    private Context context_;
    private Object rootFragment_;

    private DBProjectFactory_(Context context, Object rootFragment) {
        // Keeps the application context rather than the caller's, so the stored context lives as
        // long as the process.
        context_ = context.getApplicationContext();
        rootFragment_ = null;
    }

    public static synchronized DBProjectFactory_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    private static DBProjectFactory_ instance_;

    /**
     * Every entry point ends here. Once instance_ is set, later calls return it unchanged and
     * ignore the context passed in.
     */
    public static synchronized DBProjectFactory_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new DBProjectFactory_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Runs once, right after construction, so the injected fields are set before any caller
     * receives the instance.
     */
    private void init_() {
        fileUtils = FileUtils_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
    }

    public static DBProjectFactory_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
