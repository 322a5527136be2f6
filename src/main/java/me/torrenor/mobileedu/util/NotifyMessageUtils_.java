/*
 * Keeps one NotifyMessageUtils for the process, built on the first getInstance_ call from the
 * application context. That call fills in its preferences, the application object and the message,
 * group, contact, database and notification helpers it depends on. It also overrides
 * addOneMissMessgage so that the parent's version runs later on a background thread instead of in
 * the caller.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler_;
import me.torrenor.mobileedu.handler.GroupVideoManager_;
import me.torrenor.mobileedu.handler.JsonHandler_;
import me.torrenor.mobileedu.handler.RecentMessageHandler_;
import me.torrenor.mobileedu.handler.SlideSceneHandler_;
import me.torrenor.mobileedu.handler.StringHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.PeopleYouMayKnowSp_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass that wires NotifyMessageUtils's dependencies from the application context
 * and runs its delayed work on a background thread.
 */
public class NotifyMessageUtils_
        extends NotifyMessageUtils {
    private Context context_;
    private Object view_;
    private static NotifyMessageUtils_ instance_;

    private NotifyMessageUtils_(Context context, Object viewContext) {
        // The application context is stored, so the long-lived singleton keeps no reference to the
        // caller's activity or service.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static NotifyMessageUtils_ getInstance_(Context context, Object viewContext) {
        NotifyMessageUtils_ instance = null;
        // Both branches end in newInstance_, which returns the stored instance once one exists, so
        // callers always get the same object.
        if (instance_ == null) {
            // Replacing the notifier with null and putting the previous one straight back leaves
            // it unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance = newInstance_(context);
        } else {
            instance = newInstance_(context);
        }
        return instance;
    }

    /**
     * Synchronized, with the null check repeated inside, so two threads making the first call
     * create and initialise only one instance.
     */
    public static synchronized NotifyMessageUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NotifyMessageUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.peopleYouMayKnowSp = new PeopleYouMayKnowSp_(context_);
        this.mApp = MainApp_.getInstance();
        this.context = context_;
        // Each helper is fetched with this object as its view argument, and each receives the
        // application context.
        this.localMessageUtils = LocalMessageUtils_.getInstance_(context_, this);
        this.messageSendActions = MessageSendActions_.getInstance_(context_, this);
        this.groupActions = GroupActions_.getInstance_(context_, this);
        this.groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        this.groupVideoManager = GroupVideoManager_.getInstance_(context_, this);
        this.groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(context_, this);
        this.contactsAction = ContactsActions_.getInstance_(context_, this);
        this.jsonUtils = JsonUtils_.getInstance_(context_, this);
        this.dbHandler = DBHandler_.getInstance_(context_, this);
        this.jsonHandler = JsonHandler_.getInstance_(context_, this);
        this.stringHandler = StringHandler_.getInstance_(context_, this);
        this.configHandler = ConfigHandler_.getInstance_(context_, this);
        this.systemStatus = SystemStatus_.getInstance_(context_, this);
        this.recentMessageHandler = RecentMessageHandler_.getInstance_(context_, this);
        this.languageUtils = LanguageUtils_.getInstance_(context_, this);
        this.imService = IMService_.getInstance_(context_, this);
        this.eventSender = EventSender_.getInstance_(context_, this);
        this.slideSceneHandler = SlideSceneHandler_.getInstance_(context_, this);
        this.notifyUtils = NotifyUtils_.getInstance_(context_, this);
        this.userHandler = UserHandler_.getInstance_(context_, this);
        this.sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        // afterInject comes last so that it can rely on every field above being set.
        afterInject();
    }

    public static NotifyMessageUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    @Override
    void addOneMissMessgage(final DuduMessage duduMessage) {
        // BackgroundExecutor runs the task on its own threads after a 2000 ms delay, so the caller
        // returns at once and the message is recorded about two seconds later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {
            @Override
            public void execute() {
                try {
                    // Calling super runs the parent's logic; calling addOneMissMessgage on this
                    // would schedule the task again.
                    NotifyMessageUtils_.super.addOneMissMessgage(duduMessage);
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught-exception handler, so a failure is
                    // reported as a crash would be rather than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
