/*
 * Keeps one shared FileSendManager_ for the whole process. It fills the inherited FileSendManager
 * fields with preferences, handlers and utilities, and moves four upload and cleanup methods off
 * the caller's thread. getInstance_ or newInstance_ builds the object once under the class lock
 * and runs init_ before returning it, so callers only ever get an instance whose fields are set.
 * Each override hands the inherited body to BackgroundExecutor and returns at once. A Throwable
 * from that body goes to the default uncaught-exception handler and never back to the caller.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.ConversationShareTimeSp_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CacheVideoPathUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class FileSendManager_ extends FileSendManager {

    /**
     * Shared by every caller; set on the first getInstance_ or newInstance_ and never cleared
     * here.
     */
    private static FileSendManager_ instance_;
    private Context context_;
    private Object view_;

    /**
     * The view argument is ignored and only the application context is kept, so the long-lived
     * instance does not hold the context object the caller passed in.
     */
    private FileSendManager_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    /**
     * Synchronized on the class, as newInstance_ is, so two threads racing on first use still
     * build one instance; only the context from that first call is used.
     */
    public static synchronized FileSendManager_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            // The notifier in place before the call is put straight back, so building the instance
            // leaves it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    /**
     * Returns the existing instance when there is one, so the context is read only on the very
     * first call.
     */
    public static synchronized FileSendManager_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new FileSendManager_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static FileSendManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Must finish before any inherited method uses these fields; the other singletons receive this
     * object as their view argument.
     */
    private void init_() {
        conversationShareTimeSp = new ConversationShareTimeSp_(context_);
        userInfoSP = new UserInfoSP_(context_);
        context = context_;
        eventSender = EventSender_.getInstance_(context_, this);
        messageSendActions = MessageSendActions_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // The plain handler is fetched first and then replaced by a proxy from
        // NetHandlerRetryInvocationHandler, so every network call made through netHandler passes
        // through that proxy.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        fileUtils = FileUtils_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        cacheVideoPathUtils = CacheVideoPathUtils_.getInstance_(context_, this);
    }

    /**
     * Returns immediately and the server-side delete runs later on a worker thread, so a caller
     * must not assume it has finished.
     */
    @Override
    void deleteMissionFromServer(final FileBlockUploadMission mission) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FileSendManager_.super.deleteMissionFromServer(mission);
                } catch (Throwable e) {
                    // The current thread here is the executor's worker, so failures go to the
                    // process-wide handler instead of the code that scheduled the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doBlockupload(final String fileName, final FileBlock block) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FileSendManager_.super.doBlockupload(fileName, block);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued like doBlockupload but with a 1000 ms delay, so a retry of a block starts no sooner
     * than one second after this call.
     */
    @Override
    void delayRetryUploadBlock(final String fileName, final FileBlock block) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
            @Override
            public void execute() {
                try {
                    FileSendManager_.super.delayRetryUploadBlock(fileName, block);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The message object is captured by reference, so changes made to it before the task runs are
     * seen by the inherited upload.
     */
    @Override
    void uploadVideoAndImage(final DuduMessage message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FileSendManager_.super.uploadVideoAndImage(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
