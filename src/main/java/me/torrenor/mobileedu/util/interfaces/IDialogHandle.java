/*
 * Declares the app's dialog helper. It has OK, two-button, progress, list, share and permission
 * dialogs, with overloads taking String texts or int resource ids. Only the two showOkDialog
 * overloads return the AlertDialog. The rest return void, so normal, progress and share dialogs
 * are closed through the no-argument close methods rather than by a handle. Permission dialogs
 * take a NormalCallback and a String map, while other dialogs use DialogCallback or
 * DialogListCallback.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Map;

import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.listener.DialogListCallback;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.ShareMoreData;

public interface IDialogHandle {

    /**
     * Returns the AlertDialog, so the caller can dismiss or adjust it directly, unlike the void
     * show methods.
     */
    AlertDialog showOkDialog(Context context, final String title, final String message,
                             final String ok, boolean cancelable, final DialogCallback callback);

    AlertDialog showOkDialog(final Context context, int messageId, int title, int okId, boolean cancelable, final DialogCallback callback);

    void showNormalUpdateDialog(Context context, final DialogListCallback updateCallback);

    /**
     * Carries three booleans, cancelable, setCancelable and cleanNormalDialog, that are easy to
     * swap. Pass them in this exact order.
     */
    public void showNormalDialog(Context context,
                                 final String title, final String message,
                                 final String ok, final String cancel,
                                 boolean cancelable,
                                 boolean setCancelable,
                                 boolean cleanNormalDialog,
                                 final DialogCallback callback);

    /**
     * Mixes an int title with a String message. Here cancel comes before ok, while the String
     * overload above puts ok before cancel, so check argument order per overload.
     */
    void showNormalDialog(Context context, int title, String message,
                          int cancel, int ok, boolean cancelable,
                          boolean setCancelable, DialogCallback callback);

    /**
     * Shorter form of the next overload, without setCancelable; the implementation must pick that
     * value itself.
     */
    public void showNormalDialog(Context context,
                                 int title, int message,
                                 int cancel, int ok,
                                 boolean cancelable,
                                 DialogCallback callback);

    public void showNormalDialog(Context context,
                                 int title, int message,
                                 int cancel, int ok,
                                 boolean cancelable,
                                 boolean setCancelable,
                                 DialogCallback callback);

    /**
     * Four progress overloads differ only by int or String message and an optional cancelable
     * flag. None returns the dialog, so closing goes through closeProgressDialog.
     */
    void showProgressDialog(Context context, int messageId);

    void showProgressDialog(Context context, String message);

    void showProgressDialog(Context context, int messageId, boolean cancelable);

    void showProgressDialog(Context context, String message, boolean cancelable);

    void showListDialog(Context context, String title, String[] list, DialogListCallback listener);

    void showListDialog(Context context, String title, String[] list, boolean cancelable, DialogListCallback listCallback);

    /**
     * Takes no dialog or context, so which dialog it closes depends on state kept by the
     * implementation.
     */
    void closeProgressDialog();

    void closeNormalDialog();

    void showShareToOtherAppsDialog(Context context, ShareMoreData data);

    /**
     * Both permission dialogs take a String-to-String map besides the callback; its expected keys
     * are defined by the implementation.
     */
    void showCameraPermissionDialog(Context context, NormalCallback callback, Map<String, String> map);

    void showAudioPermissionDialog(Context context, NormalCallback callback, Map<String, String> map);

    /**
     * Pairs with showShareToOtherAppsDialog, which returns void; this no-argument call is the only
     * declared way to close the share dialog.
     */
    public void closeShareDialog();

}
