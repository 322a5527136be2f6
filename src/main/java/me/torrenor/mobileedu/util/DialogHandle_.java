/*
 * Makes each overridden dialog and toast call run on the main thread: it posts a runnable to a
 * main-thread Handler, and that runnable calls the superclass version, so background code can
 * request UI changes. One shared instance, bound to the application context, is created lazily
 * through getInstance_ or newInstance_. Its init_ fills the inherited fields from other shared
 * helpers before first use. Posted calls run later, in the order they were posted, so callers
 * return before the dialog actually changes.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class DialogHandle_
        extends DialogHandle {
    private Context context_;
    /**
     * Bound to the main Looper, so posted runnables execute on the UI thread whichever thread
     * calls the overrides.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Object view_;
    private static DialogHandle_ instance_;

    private DialogHandle_(Context context, Object viewContext) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static DialogHandle_ getInstance_(Context context, Object viewContext) {
        DialogHandle_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            DialogHandle_.newInstance_(context);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    public static synchronized DialogHandle_ newInstance_(Context context) {
        if (instance_ == null) {
            // The instance is stored before init_ runs, so a helper fetched in init_ that asks for
            // this class again gets this instance instead of starting another construction.
            instance_ = new DialogHandle_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.app = MainApp_.getInstance();
        this.systemStatus = SystemStatus_.getInstance_(context_, this);
        this.faceUtils = FaceUtils_.getInstance_(context_, this);
        this.fileHandler = FileHandler_.getInstance_(context_, this);
        this.settingGuildUtils = SettingGuildUtils_.getInstance_(context_, this);
    }

    public static DialogHandle_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    @Override
    public void showLoadFailToast(final Context context) {
        // Arguments are captured as finals, and the superclass call happens when the main thread
        // reaches this runnable, not during this method.
        handler_.post(new Runnable() {
            @Override
            public void run() {
            DialogHandle_.super.showLoadFailToast(context);
            }
        }

        );
    }

    @Override
    public void closeNormalDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
            DialogHandle_.super.closeNormalDialog();
            }
        }

        );
    }

    @Override
    public void showProgressDialog(final Context context, final int msgResId) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
            DialogHandle_.super.showProgressDialog(context, msgResId);
            }
        }

        );
    }

    /**
     * Progress values reach the main thread in posting order, so a later update is not applied
     * before an earlier one.
     */
    @Override
    public void updateDownloadProgress(final ProgressBar progressBar, final TextView statusTextView, final int progress) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
            DialogHandle_.super.updateDownloadProgress(progressBar, statusTextView, progress);
            }
        }

        );
    }

    @Override
    public void closeProgressDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
            DialogHandle_.super.closeProgressDialog();
            }
        }

        );
    }

    @Override
    public void closeShareDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
            DialogHandle_.super.closeShareDialog();
            }
        }

        );
    }

}
