/*
 * Builds a new CommViewHolderUtils on every getInstance_ call, bound to the caller's context and
 * root object, and assigns its preference stores, clipboard service and helpers during
 * construction. Two methods are redirected: getVideoShareUrlResp runs on the main thread through a
 * Handler, and reSendOneTalkData runs on a background executor. Callers of either get control back
 * at once, before the base method has run.
 */
package me.torrenor.mobileedu.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.FileSendManager_;
import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.BackgroundExecutor;

public class CommViewHolderUtils_
    extends CommViewHolderUtils
{

    private Context context_;
    private Object rootFragment_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Unlike the singleton helpers, this keeps the caller's context as given, and the clipboard
     * and helper lookups below use it.
     */
    private CommViewHolderUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CommViewHolderUtils_ getInstance_(Context context, Object rootFragment) {
        return new CommViewHolderUtils_(context, rootFragment);
    }

    public static CommViewHolderUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        sessionSp = new SessionSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        // The clipboard manager comes from the current context, so rebind fetches it again.
        cmanager =((ClipboardManager) context_.getSystemService(Context.CLIPBOARD_SERVICE));
        app = MainApp_.getInstance();
        context = context_;
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        fileSendManager = FileSendManager_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        timeUtils = TimeUtils_.getInstance_(context_, this);
        messageSendActions = MessageSendActions_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        fileUtils = FileUtils_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        faceUtils = FaceUtils_.getInstance_(context_, this);
        dialogHandle = DialogHandle_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
    }

    /**
     * Switches to a new context and reruns all wiring, replacing every dependency with one
     * obtained through that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getVideoShareUrlResp(final String strUrl, final DuduMessage sndDTalkData, final boolean isReSend) {
            // Posted to the main looper, so the base method runs on the UI thread even when called
            // from another thread.
            handler_.post(new Runnable() {
                public void run() {
                    CommViewHolderUtils_.super.getVideoShareUrlResp(strUrl, sndDTalkData, isReSend);
                }
            });

    }

    @Override
    public void reSendOneTalkData(final DuduMessage data) {
            // The task has an empty id and serial and no delay, and the base method runs on the
            // executor's worker thread.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                public void execute() {
                    try {
                        CommViewHolderUtils_.super.reSendOneTalkData(data);
                    } catch (Throwable e) {
                        // Any throwable goes to the default uncaught-exception handler, so a
                        // failure is reported like a crash on that thread instead of vanishing
                        // inside the executor.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            });

    }

}
