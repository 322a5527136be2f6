/*
 * Subclass of ConversationActions that sets every dependency from a Context and a view object and
 * moves its six overridden operations onto BackgroundExecutor. Each override wraps its arguments
 * in a task whose execute() calls the superclass method, so the caller returns at once and the
 * work runs on an executor thread. Anything thrown there goes to the default uncaught-exception
 * handler, not to the caller. The superclass methods rely on the fields that init_ assigns in the
 * constructor.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyMessageUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.viewinterfaces.IConversationView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class ConversationActions_
        extends ConversationActions
{

    /**
     * Context and view object are kept so that rebind and init_ can rebuild the dependencies;
     * view_ is null when the one-argument getInstance_ is used.
     */
    private Context context_;
    private Object view_;

    private ConversationActions_(Context context, Object view) {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    public static ConversationActions_ getInstance_(Context context, Object view) {
        return new ConversationActions_(context, view);
    }

    public static ConversationActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        app = MainApp_.getInstance();
        context = context_;
        userHandler = UserHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        config = ConfigHandler_.getInstance_(context_, this);
        notifyMessageUtils = NotifyMessageUtils_.getInstance_(context_, this);
        // NetHandler_ is fetched first and then wrapped on the next line in a proxy from
        // NetHandlerRetryInvocationHandler, so the field ends up holding the proxy; the order
        // matters because the wrap reads the first assignment.
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        eventSender = EventSender_.getInstance_(context_, this);
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        // The superclass reaches the view through an IConversationView proxy built around view_,
        // not through the object itself.
        view = ((IConversationView) ReflectInterfaceProxy.newInstance(IConversationView.class, view_));
    }

    /**
     * Replaces the Context and runs init_ again, so every helper and the view proxy are rebuilt;
     * view_ stays the same.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getOfflineMessages() {
        // The task id names this job for BackgroundExecutor; the zero delay and empty serial queue
        // it at once, with no ordering against other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getOfflineMessages", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationActions_.super.getOfflineMessages();
                } catch (Throwable e) {
                    // A Throwable from the superclass method is handed to the default
                    // uncaught-exception handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void getConversationDatas() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationActions_.super.getConversationDatas();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void readLastOfflineMessage(final String from, final long orderSeq) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationActions_.super.readLastOfflineMessage(from, orderSeq);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void cleanConversationUnread(final String from) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationActions_.super.cleanConversationUnread(from);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void getRecentlyConversationDatas(final ConversationType type, final int size) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // type and size are passed to the superclass unchanged; no check is made on
                    // size here.
                    ConversationActions_.super.getRecentlyConversationDatas(type, size);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void cleanDestroyMsg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConversationActions_.super.cleanDestroyMsg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

}
