/*
 * Subclass of GroupVideoActions that builds the bean with its collaborators and runs five of its
 * methods on BackgroundExecutor worker threads, so callers return at once and answers reach the
 * view from a worker thread. getInstance_ makes a fresh object on each call, init_ fills every
 * injected field and wraps the view object, and rebind reruns init_ for a new context. The
 * parent's getGroupVideoRoomInfo(group) and changeContactRole(group, role) call the three-argument
 * forms on this, so they land in these overrides too. createGroupVideoRoom is not overridden and
 * stays on the caller's thread.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.GroupVideoManager_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class GroupVideoActions_
        extends GroupVideoActions
{

    private Context context_;
    private Object view_;

    private GroupVideoActions_(Context context, Object view) {
        super();
        context_ = context;
        view_ = view;
        // init_ must run after context_ and view_ are set, since every collaborator and the view
        // proxy are built from them.
        init_();
    }

    public static GroupVideoActions_ getInstance_(Context context, Object view) {
        // Nothing is cached here: each call builds a new object and runs init_ for it.
        return new GroupVideoActions_(context, view);
    }

    public static GroupVideoActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // The plain NetHandler is made first and then replaced by the proxy
        // NetHandlerRetryInvocationHandler builds around it, so every netHandler call in the
        // parent goes through that handler.
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        configHandler = ConfigHandler_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(context_, this);
        groupVideoManager = GroupVideoManager_.getInstance_(context_, this);
        // Calls on view go through a proxy over view_ built for IGroupVideoView; view_ is null
        // when getInstance_(context) made this object.
        view = ((IGroupVideoView) ReflectInterfaceProxy.newInstance(IGroupVideoView.class, view_));
    }

    /**
     * Keeps view_ but rebuilds every collaborator and the view proxy against the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getGroupVideoRoomInfo(final DuduGroup group, final String name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // super is needed here: calling getGroupVideoRoomInfo on this would reach this
                    // override again and queue another task instead of doing the work.
                    GroupVideoActions_.super.getGroupVideoRoomInfo(group, name);
                } catch (Throwable e) {
                    // An exception from the body is handed to the default uncaught handler, so it
                    // is not left inside the executor unseen.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void changeContactRole(final DuduGroup group, final int role, final int contactId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupVideoActions_.super.changeContactRole(group, role, contactId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void broadcastCostumeEnableChange(final String groupId, final String conferenceId, final boolean isEnable) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The parent reads CallState's camera flag when this task runs, not when
                    // broadcastCostumeEnableChange was called.
                    GroupVideoActions_.super.broadcastCostumeEnableChange(groupId, conferenceId, isEnable);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void sendMyVideoInfoToVideoGroup(final String groupId, final String conferenceId, final boolean isShowVideo,
                                            final boolean isMuteAudio, final String audioState) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupVideoActions_.super.sendMyVideoInfoToVideoGroup(groupId, conferenceId, isShowVideo,
                            isMuteAudio, audioState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    @Override
    public void broadcastVideoPauseToVideoGroup(final String groupId, final String replayCallUrl, final boolean isMuteAudio) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The costume flag is likewise read when the task runs; the video flag the
                    // parent sends for a pause is always false.
                    GroupVideoActions_.super.broadcastVideoPauseToVideoGroup(groupId, replayCallUrl, isMuteAudio);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }
}
