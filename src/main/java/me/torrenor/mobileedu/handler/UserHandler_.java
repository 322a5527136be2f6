/*
 * Supplies the single shared UserHandler instance: it wires each collaborator from that
 * collaborator's own shared instance and routes the two background methods through
 * BackgroundExecutor. newInstance_ builds and initialises the instance once under the class lock,
 * and init_ fills every injected field before the instance is returned. The network handler is
 * fetched first and then wrapped in the retry proxy, so every network call UserHandler makes goes
 * through that proxy.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactCacheManager_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.NotifyMessageUtils_;
import me.torrenor.mobileedu.util.PinYinUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class UserHandler_ extends UserHandler
{

    private static UserHandler_ instance_;

    /**
     * Holds the application context, so the singleton keeps no reference to an activity.
     */
    private Context context_;

    private Object view_;

    private UserHandler_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static synchronized UserHandler_ getInstance_(Context context, Object view) {
        UserHandler_ instance = null;
        // This check holds the same lock as newInstance_, which checks again, so only one
        // instance is ever built. The view argument is ignored.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance = newInstance_(context);
            instance = newInstance_(context);
        }
        else {
            instance = instance_;
        }

        return instance;
    }

    public static synchronized UserHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new UserHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }

        return instance_;
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        app = MainApp_.getInstance();
        dbHandler = DBHandler_.getInstance_(context_, this);
        localMesssageUtils = LocalMessageUtils_.getInstance_(context_, this);
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        pinyinUtils = PinYinUtil_.getInstance_(context_, this);
        notifyMessageUtils = NotifyMessageUtils_.getInstance_(context_, this);
        contactCacheManager = ContactCacheManager_.getInstance_(context_, this);
        mNetHandler = NetHandler_.getInstance_(context_, this);
        // The plain handler fetched above is replaced by the retry proxy around it; reversing
        // these two lines would leave the handler unwrapped.
        mNetHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(mNetHandler);
    }

    public static UserHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    @Override
    public void asyncCreateNewGroup(final String groupId, final boolean needShowCreateMessage, final ObjectGetter<DuduGroup> callback) {
            // The id lets the cancelAll in getGroupInfoWithAsyncCreation drop pending tasks, and
            // the shared serial makes these tasks run one after another.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("asyncCreateNewGroup", 0, "asyncCreateNewGroup") {
                @Override
                public void execute() {
                try {
                    UserHandler_.super.asyncCreateNewGroup(groupId, needShowCreateMessage, callback);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            });
    }

    @Override
    public void addContactsIntoGroup(final DuduGroup oriGroup, final String groupId, final boolean needShowCreateMessage) {
        // Empty id and serial, so these tasks are not queued behind asyncCreateNewGroup and are
        // not cancelled by its id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    UserHandler_.super.addContactsIntoGroup(oriGroup, groupId, needShowCreateMessage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
