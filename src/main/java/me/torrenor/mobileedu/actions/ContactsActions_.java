/*
 * Connects ContactsActions to the objects it works with and moves each overridden operation onto a
 * background thread. A getInstance_ call builds a new instance. The constructor stores the context
 * and view, and init_ fills every inherited field from them and ends by calling afterInject. Each
 * override wraps the matching superclass method in a BackgroundExecutor task and returns at once;
 * a throwable from that task goes to the default uncaught-exception handler. rebind swaps in a new
 * context and runs the whole setup again.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import java.util.List;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.FacebookSP_;
import me.torrenor.mobileedu.sp.SettingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.WeiboSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.ContactCacheManager_;
import me.torrenor.mobileedu.util.ContactUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyMessageUtils_;
import me.torrenor.mobileedu.viewinterfaces.IContactHandlerView;
import me.torrenor.mobileedu.viewinterfaces.IContactInfoView;
import me.torrenor.mobileedu.viewinterfaces.IContactPropertyView;
import me.torrenor.mobileedu.viewinterfaces.IContactsListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

/**
 * The overrides keep the signatures of ContactsActions, so a reference typed as ContactsActions
 * that points at this subclass gets the background dispatch without any change at the call site.
 */
public class ContactsActions_ extends ContactsActions {

    /**
     * The context that init_ passes to every helper and SP object; only the constructor and rebind
     * replace it.
     */
    private Context context_;
    /**
     * The caller behind the four view proxies, or null when the one-argument factory is used; it
     * is kept so rebind can rebuild the proxies over the same object.
     */
    private Object view_;

    /**
     * Private, so instances come only from getInstance_; both fields are stored before init_
     * because init_ reads them.
     */
    private ContactsActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Returns a new instance on every call, so each caller gets its own SettingSP_, UserInfoSP_,
     * WeiboSP_ and FacebookSP_ objects and its own view proxies.
     */
    public static ContactsActions_ getInstance_(Context context, Object view) {
        return new ContactsActions_(context, view);
    }

    /**
     * Used by callers that have no view; the proxies below are then built over null.
     */
    public static ContactsActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Order matters twice here: netHandler is first set to the plain NetHandler_ and only then
     * wrapped, and afterInject comes last so that it sees every field filled.
     */
    private void init_() {
        settingSp = new SettingSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        weiboSp = new WeiboSP_(context_);
        facebookSp = new FacebookSP_(context_);
        app = MainApp_.getInstance();
        // Copies the same context into the field ContactsActions itself reads, so both hold the
        // context given at construction or at the last rebind.
        context = context_;
        // Each helper receives this instance as its second argument, next to the context.
        config = ConfigHandler_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Replaces netHandler with the INetHandler proxy that NetHandlerRetryInvocationHandler
        // builds around the instance from the line above; the cast works only because that proxy
        // implements INetHandler. Swapping the two lines would wrap whatever netHandler held
        // before, for example the old proxy on a rebind.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        dbHandler = DBHandler_.getInstance_(context_, this);
        notifyMessageUtils = NotifyMessageUtils_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        localMessageUtils = LocalMessageUtils_.getInstance_(context_, this);
        contactUtils = ContactUtils_.getInstance_(context_, this);
        contactCacheManager = ContactCacheManager_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        // All four view fields wrap the same view_ object through ReflectInterfaceProxy, one per
        // interface, so ContactsActions can report to one caller through any of them.
        contactsListView = ((IContactsListView) ReflectInterfaceProxy.newInstance(IContactsListView.class, view_));
        contactPropertyView = ((IContactPropertyView) ReflectInterfaceProxy.newInstance(IContactPropertyView.class, view_));
        contactHandlerView = ((IContactHandlerView) ReflectInterfaceProxy.newInstance(IContactHandlerView.class, view_));
        contactInfoView = ((IContactInfoView) ReflectInterfaceProxy.newInstance(IContactInfoView.class, view_));
        // Runs after every field above is set; rebind runs it again.
        afterInject();
    }

    /**
     * Rebuilds everything from the new context: new SP objects, new helper lookups, new view
     * proxies and a second afterInject call. view_ is left as it was, so the same caller stays
     * attached.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns at once; the superclass addContact runs later on an executor thread with the three
     * arguments captured at call time. duduContact is captured by reference, so the task sees any
     * change the caller makes to it before the task reads it.
     */
    @Override
    public void addContact(final DuduContact duduContact, final String requestMessage, final boolean needConfirm) {
        // Empty id and serial with delay 0: the task starts as soon as an executor thread is free
        // and is not queued behind other tasks. Two addContact calls can therefore overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call is needed because this code sits inside the
                    // anonymous Task. Calling addContact without it would re-enter this override
                    // and queue a new task each time instead of running the superclass logic.
                    ContactsActions_.super.addContact(duduContact, requestMessage, needConfirm);
                } catch (Throwable e) {
                    // Every throwable, errors included, is passed to the default
                    // uncaught-exception handler together with the executor thread. What happens
                    // after that depends on that handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same dispatch as addContact: phone goes to ContactsActions.findContact on a background
     * thread, and this call returns nothing.
     */
    @Override
    public void findContact(final String phone) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.findContact(phone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Nothing to capture; the task only calls the superclass. Whatever it works out cannot come
     * back through this void call.
     */
    @Override
    public void getNewRequestNumber() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getNewRequestNumber();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each call queues its own task. Two calls in a row start two independent runs, and this code
     * does not merge or drop either one.
     */
    @Override
    public void getNewContactList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getNewContactList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background dispatch with no arguments, the same as getNewContactList.
     */
    @Override
    public void getBlackContactList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getBlackContactList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The long and the two booleans are copied into the task as primitives, so the run uses the
     * values as they were at the call.
     */
    @Override
    public void getRecommendContacts(final long timestamp, final boolean updateTimeStamp, final boolean needRefresh) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getRecommendContacts(timestamp, updateTimeStamp, needRefresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Forwards the same three values unchanged to the superclass's getRecommendContactsAll rather
     * than getRecommendContacts.
     */
    @Override
    public void getRecommendContactsAll(final long timestamp, final boolean updateTimeStamp, final boolean needRefresh) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getRecommendContactsAll(timestamp, updateTimeStamp, needRefresh);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Neither list is copied. If the caller edits selectedContacts or unSelectableContacts while
     * the task runs, the superclass sees those edits.
     */
    @Override
    public void loadDuduContactsWithGroup(final List<DuduContact> selectedContacts, final List<DuduContact> unSelectableContacts, final boolean isExcludeSecretary) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.loadDuduContactsWithGroup(selectedContacts, unSelectableContacts, isExcludeSecretary);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The calling thread does not wait for this load; it only starts the superclass call on an
     * executor thread.
     */
    @Override
    public void loadContactsFromServer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.loadContactsFromServer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * uid is a String and cannot change after the call; a null uid is passed on as is.
     */
    @Override
    public void getUserInfo(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getUserInfo(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background dispatch as getUserInfo, but it reaches the superclass getRemoteUserInfo.
     */
    @Override
    public void getRemoteUserInfo(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getRemoteUserInfo(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The uid argument goes unchanged to the superclass queryUserInfoByQRCode on an executor
     * thread.
     */
    @Override
    public void queryUserInfoByQRCode(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.queryUserInfoByQRCode(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns before the removal in the superclass has run, so the caller cannot tell from this
     * call whether it succeeded.
     */
    @Override
    public void removeContact(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.removeContact(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * contact and uid are both forwarded without any check that they belong together. Two quick
     * calls with opposite isStar values run as separate tasks with no serial, so this code does
     * not fix the order in which they reach the superclass.
     */
    @Override
    public void setContactStar(final DuduContact contact, final String uid, final boolean isStar) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.setContactStar(contact, uid, isStar);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background dispatch with no arguments; nothing is returned to the caller.
     */
    @Override
    public void getContactsCharm() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getContactsCharm();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * fromType is passed through as an int, so this code does not check its range. The same
     * ordering note as setContactStar applies to quick isBlack toggles.
     */
    @Override
    public void setContactBlack(final DuduContact contact, final String uid, final boolean isBlack, final int fromType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.setContactBlack(contact, uid, isBlack, fromType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same pattern as setContactStar, with isTop forwarded; opposite calls made close together may
     * reach the superclass in either order.
     */
    @Override
    public void setConversationTop(final DuduContact contact, final String uid, final boolean isTop) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.setConversationTop(contact, uid, isTop);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * avatarUrl is handed over unchanged, null included; the superclass does the work on an
     * executor thread.
     */
    @Override
    public void doModifyInfo(final String avatarUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.doModifyInfo(avatarUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The whole upload runs inside one background task; this call only queues it.
     */
    @Override
    public void uploadLocalContacts() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.uploadLocalContacts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * mobile and name are forwarded as given; the caller gets no result back.
     */
    @Override
    public void updateContactRemark(final String mobile, final String name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.updateContactRemark(mobile, name);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queues the superclass call and returns; a request that arrives before the task runs is not
     * excluded by this code.
     */
    @Override
    public void updateNewRequestAsRead() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.updateNewRequestAsRead();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * uid and nickname go unchanged to the superclass on an executor thread.
     */
    @Override
    public void updateContactRemarkNickname(final String uid, final String nickname) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.updateContactRemarkNickname(uid, nickname);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * contact is shared by reference with the task, and className is forwarded as given.
     */
    @Override
    public void acceptRequest(final DuduContact contact, final String className) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.acceptRequest(contact, className);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The uid-only form of acceptRequest, dispatched the same way.
     */
    @Override
    public void acceptRequestByUID(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.acceptRequestByUID(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queues the superclass refresh for uid; nothing waits for it here.
     */
    @Override
    public void updateContactInfoFromServer(final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.updateContactInfoFromServer(uid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * All five values are primitives or Strings, so the task gets exactly what was passed here;
     * page and type are not range-checked in this code.
     */
    @Override
    public void getDuduContactsFromOtherApp(final int page, final int type, final long timestamp, final String token, final String userId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getDuduContactsFromOtherApp(page, type, timestamp, token, userId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background dispatch with no arguments.
     */
    @Override
    public void checkMayKnowFriends() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.checkMayKnowFriends();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * type, receiver and source are captured at call time and passed on unchanged.
     */
    @Override
    public void getShareContent(final int type, final String receiver, final int source) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.getShareContent(type, receiver, source);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * localContact is passed by reference and is not copied before the task reads it.
     */
    @Override
    public void createDuduContact(final LocalContact localContact) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.createDuduContact(localContact);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queues the superclass load of local contacts with groups on an executor thread.
     */
    @Override
    public void loadAllLocalContactWithGroup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.loadAllLocalContactWithGroup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same as loadAllLocalContactWithGroup, but it reaches the superclass loadAllLocalContact.
     */
    @Override
    public void loadAllLocalContact() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ContactsActions_.super.loadAllLocalContact();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
