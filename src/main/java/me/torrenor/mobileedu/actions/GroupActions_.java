/*
 * Builds a new GroupActions_ on every request and fills the inherited GroupActions fields with
 * preferences, handlers, utilities and two view proxies, then runs afterInject. The group
 * operations cover creating, quitting and deleting groups, and membership changes. They also cover
 * loading lists and info, settings toggles, avatar and name edits, short-video praise and join
 * requests. Every operation is overridden to run the inherited body on BackgroundExecutor, and
 * each override returns void before that work begins, so a caller gets no result or exception from
 * it. Failures inside a task go to the default uncaught-exception handler. rebind swaps the
 * context and repeats the whole wiring.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import java.util.List;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.ContactUtils_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyMessageUtils_;
import me.torrenor.mobileedu.viewinterfaces.IGroupActionView;
import me.torrenor.mobileedu.viewinterfaces.IGroupsListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class GroupActions_ extends GroupActions {

    /**
     * Read by init_ for every dependency it fetches; replaced by rebind.
     */
    private Context context_;
    /**
     * Kept from construction, wrapped by both view proxies in init_, and left unchanged by rebind.
     */
    private Object view_;

    /**
     * init_ runs inside the constructor, so no instance is handed out with unset fields.
     */
    private GroupActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * No instance is cached here: each call builds and wires a new object, and the context is
     * stored as given rather than turned into the application context.
     */
    public static GroupActions_ getInstance_(Context context, Object view) {
        return new GroupActions_(context, view);
    }

    public static GroupActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * afterInject is called last, so it runs only after every field, including both view proxies,
     * has been assigned.
     */
    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        context = context_;
        userHandler = UserHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        localMesssageUtils = LocalMessageUtils_.getInstance_(context_, this);
        imService = IMService_.getInstance_(context_, this);
        notifyMessageUtils = NotifyMessageUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Only the proxy from NetHandlerRetryInvocationHandler is kept in netHandler; the plain
        // handler fetched one line earlier is what it wraps.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        contactUtils = ContactUtils_.getInstance_(context_, this);
        // Both view fields wrap the same view_ object through ReflectInterfaceProxy, one proxy for
        // each interface.
        groupActionView = ((IGroupActionView) ReflectInterfaceProxy.newInstance(IGroupActionView.class, view_));
        groupsListView = ((IGroupsListView) ReflectInterfaceProxy.newInstance(IGroupsListView.class, view_));
        afterInject();
    }

    /**
     * Repeats all of init_ with the new context. Every dependency is fetched again, both proxies
     * are rebuilt around the same view_, and afterInject runs once more on this object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * All five arguments, including the contacts array, are captured as final and passed unchanged
     * to the inherited method on a worker thread with no delay.
     */
    @Override
    public void createOneNewGroup(final String groupName, final String desp, final String avatarUrl, final boolean needValidation, final DuduContact[] inContacts) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.createOneNewGroup(groupName, desp, avatarUrl, needValidation, inContacts);
                } catch (Throwable e) {
                    // The executor's worker thread is the one reported, not the thread that called
                    // createOneNewGroup.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Returns before the quit is carried out, so state read right after this call may still show
     * the group.
     */
    @Override
    public void quitOneGroup(final String groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.quitOneGroup(groupId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes only the group id; the work is queued with no delay, and nothing here waits for it to
     * finish.
     */
    @Override
    public void deleteOnwGroup(final String groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.deleteOnwGroup(groupId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * This overload takes a group id, while the other addContactsIntoGroup takes a DuduGroup; both
     * queue their inherited body the same way.
     */
    @Override
    public void addContactsIntoGroup(final DuduContact[] contacts, final String groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.addContactsIntoGroup(contacts, groupId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes one contact and one DuduGroup and queues them unchanged.
     */
    @Override
    public void addContactIntoGroups(final DuduContact contact, final DuduGroup duduGroup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.addContactIntoGroups(contact, duduGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The array and the DuduGroup are captured by reference, so edits made to them before the task
     * runs are seen by the inherited method.
     */
    @Override
    public void addContactsIntoGroup(final DuduContact[] contacts, final DuduGroup duduGroup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.addContactsIntoGroup(contacts, duduGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * As with adding, the array itself is not copied; clearing or changing its elements after this
     * call can change what the queued removal sees.
     */
    @Override
    public void removeContactsFromGroup(final DuduContact[] contacts, final DuduGroup duduGroup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.removeContactsFromGroup(contacts, duduGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Takes no arguments, so where the loaded groups end up is decided entirely by the inherited
     * body.
     */
    @Override
    public void loadAllGroups() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.loadAllGroups();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The contact id is queued unchanged and checked for null or empty nowhere here.
     */
    @Override
    public void loadContactNotInGroupList(final String contactId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.loadContactNotInGroupList(contactId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * limit is passed through as given; this override applies no range check, so zero or negative
     * values reach the inherited method as they are.
     */
    @Override
    public void loadGroupContacts(final String groupId, final int limit) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.loadGroupContacts(groupId, limit);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Both lists are captured by reference and not copied. A caller that keeps changing them after
     * this call shares them with the worker thread.
     */
    @Override
    public void loadGroupContactsWithGroup(final String groupId, final List<DuduContact> selectedContacts, final List<DuduContact> unSelectableContacts) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.loadGroupContactsWithGroup(groupId, selectedContacts, unSelectableContacts);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued with no delay and no arguments; the inherited body alone decides what list it builds.
     */
    @Override
    public void getNewGroupContactList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.getNewGroupContactList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued separately from getGroupInfoFromServer; each call creates its own task.
     */
    @Override
    public void getGroupInfo(final String groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.getGroupInfo(groupId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs the server lookup on a worker thread, so the network call never blocks the calling
     * thread.
     */
    @Override
    public void getGroupInfoFromServer(final String groupId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.getGroupInfoFromServer(groupId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The boolean is copied into the task when this method is called, so the value that applies is
     * the one passed at call time.
     */
    @Override
    public void setGroupConversationTop(final DuduGroup duduGroup, final boolean top) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.setGroupConversationTop(duduGroup, top);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Like the top flag, notDisturb is fixed when the task is created; a later call queues a
     * separate task.
     */
    @Override
    public void setGroupNotDisturb(final DuduGroup duduGroup, final boolean notDisturb) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.setGroupNotDisturb(duduGroup, notDisturb);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * needValidation is captured at call time and passed unchanged with the group to the inherited
     * method.
     */
    @Override
    public void setGroupNeedValidation(final DuduGroup duduGroup, final boolean needValidation) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.setGroupNeedValidation(duduGroup, needValidation);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The record is captured by reference together with the group id; changes to it before the
     * task runs are visible to the approval.
     */
    @Override
    public void approveGroupContact(final String groupId, final GroupContactRecord groupContactRecord) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.approveGroupContact(groupId, groupContactRecord);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The avatar URL is passed through as given; nothing here checks it before the task is queued.
     */
    @Override
    public void modifyGroupAvatar(final DuduGroup duduGroup, final String avatarUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.modifyGroupAvatar(duduGroup, avatarUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Name and description are queued together, so both reach the inherited method in the same
     * call.
     */
    @Override
    public void modifyGroupNameAndDescription(final DuduGroup duduGroup, final String name, final String description) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.modifyGroupNameAndDescription(duduGroup, name, description);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * action is an int passed through unchanged; its allowed values are not checked here.
     */
    @Override
    public void praiseShortVideo(final String groupId, final String videoOwner, final String contentUrl, final int action) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.praiseShortVideo(groupId, videoOwner, contentUrl, action);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The apply message is queued unchanged with the group, and any failure while applying is
     * reported only through the uncaught-exception handler.
     */
    @Override
    public void applyJoinGroup(final DuduGroup duduGroup, final String applyMessage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupActions_.super.applyJoinGroup(duduGroup, applyMessage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
