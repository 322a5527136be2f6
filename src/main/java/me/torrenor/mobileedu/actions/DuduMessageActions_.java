/*
 * Connects DuduMessageActions to its helpers and runs each overridden operation on a background
 * thread. getInstance_ builds a new instance, and init_ fills every inherited field from the
 * stored context and view object, ending with the view proxy; no further hook is called. Every
 * override queues the superclass method in a BackgroundExecutor task. All of them run with no
 * delay except addOneHistory, which waits 1000 ms. A throwable from a task goes to the default
 * uncaught-exception handler. rebind reruns init_ with a new context.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.ConversationShareTimeSp_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.BeautyThinUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.viewinterfaces.IMessageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

/**
 * The overrides keep DuduMessageActions' signatures, so code typed against DuduMessageActions gets
 * the background dispatch through this subclass.
 */
public class DuduMessageActions_ extends DuduMessageActions {

    /**
     * Context read by init_ for every SP object and helper; only the constructor and rebind set
     * it.
     */
    private Context context_;
    /**
     * Object wrapped by the IMessageView proxy, null when the one-argument factory is used; rebind
     * keeps it.
     */
    private Object view_;

    /**
     * Private, so the factories are the only way in; both fields are set before init_ because
     * init_ reads them.
     */
    private DuduMessageActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * A new instance on every call, each with its own SessionSP_, UserInfoSP_,
     * ConversationShareTimeSp_ and CostumSP_ objects and its own view proxy.
     */
    public static DuduMessageActions_ getInstance_(Context context, Object view) {
        return new DuduMessageActions_(context, view);
    }

    /**
     * For callers without a view; the IMessageView proxy is then built over null.
     */
    public static DuduMessageActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * netHandler must be assigned before it is wrapped two lines later; the other assignments do
     * not depend on each other's order.
     */
    private void init_() {
        sessionSp = new SessionSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        conversationShareTimeSp = new ConversationShareTimeSp_(context_);
        costumSp = new CostumSP_(context_);
        app = MainApp_.getInstance();
        // Sets the context field DuduMessageActions itself reads to the same context as context_.
        context = context_;
        // Each helper receives this instance along with the context.
        eventSender = EventSender_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        imService = IMService_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        fileSendManager = FileSendManager_.getInstance_(context_, this);
        messageSendActions = MessageSendActions_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Wraps the NetHandler_ from the line above in the INetHandler proxy from
        // NetHandlerRetryInvocationHandler. On a rebind the previous line has already put in a
        // fresh NetHandler_, so the old proxy is not wrapped again.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        beautyThinUtils = BeautyThinUtils_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        // The single view field, a ReflectInterfaceProxy over view_ typed as IMessageView.
        view = ((IMessageView) ReflectInterfaceProxy.newInstance(IMessageView.class, view_));
    }

    /**
     * Replaces the context and rebuilds every field, view proxy included; view_ stays the same.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * All four arguments are Strings, booleans or ints, so the superclass gets exactly the values
     * passed here even though it runs later on an executor thread.
     */
    @Override
    public void saveMissedCall(final String sender, final boolean isVideo, final int otherBubbleCount, final String roomId) {
        // Empty id and serial with no delay: the task starts when an executor thread is free and
        // is not queued behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super reaches the DuduMessageActions method from inside the
                    // anonymous Task. A plain call would re-enter this override and only queue
                    // another task.
                    DuduMessageActions_.super.saveMissedCall(sender, isVideo, otherBubbleCount, roomId);
                } catch (Throwable e) {
                    // Any throwable is reported to the default uncaught-exception handler with the
                    // executor thread; the handler decides what follows.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * duduContact is captured by reference, and from and the two booleans by value.
     */
    @Override
    public void addOneHistory(final DuduContact duduContact, final String from, final boolean isMissed, final boolean isVideo) {
        // 1000 is the delay in milliseconds, so the superclass addOneHistory starts about one
        // second after this call. Any change the caller makes to duduContact in that second is
        // seen by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.addOneHistory(duduContact, from, isMissed, isVideo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * duduMessage is shared with the task, not copied; edits the caller makes after the call can
     * show up in what the superclass sends.
     */
    @Override
    public void sendMessage(final DuduMessage duduMessage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendMessage(duduMessage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The contacts array is not copied, so replacing an element after the call changes the
     * contacts the task sees. currentGroup and userName are forwarded as given.
     */
    @Override
    public void batchSendMessage(final BaseContact[] contacts, final DuduMessage duduMessage, final String currentGroup, final String userName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.batchSendMessage(contacts, duduMessage, currentGroup, userName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same dispatch as sendMessage, forwarded to sendMessageToMyselfForward.
     */
    @Override
    public void sendMessageToMyselfForward(final DuduMessage duduMessage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendMessageToMyselfForward(duduMessage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * paths is shared by reference; setting is an int passed through without a range check here.
     */
    @Override
    public void sendImageMessage(final String[] paths, final String sendTo, final boolean isGroup, final int setting) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendImageMessage(paths, sendTo, isGroup, setting);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Both arrays are handed over uncopied, and isGroup is forwarded as given.
     */
    @Override
    public void batchSendImageMessage(final String[] paths, final DuduContact[] to, final boolean isGroup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.batchSendImageMessage(paths, to, isGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * mPlayTime and setting are copied as ints at call time; filePath is forwarded unchanged.
     */
    @Override
    public void sendAudioMessage(final String filePath, final String sendTo, final boolean isGroup, final int setting, final int mPlayTime) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendAudioMessage(filePath, sendTo, isGroup, setting, mPlayTime);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Nine values are captured. playTime, the ints and the booleans are copied, and the two path
     * Strings are passed as given.
     */
    @Override
    public void sendJumpVideoMessage(final String filePath, final String tempPath, final long playTime, final String sendTo, final boolean isGroup, final int setting, final boolean isOnceFile, final int videoMode, final boolean isFrontCamera) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendJumpVideoMessage(filePath, tempPath, playTime, sendTo, isGroup, setting, isOnceFile, videoMode, isFrontCamera);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * message is shared by reference; setting and isOnceFile are copied at call time.
     */
    @Override
    public void sendJumpVideoFile(final DuduMessage message, final int setting, final boolean isOnceFile) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendJumpVideoFile(message, setting, isOnceFile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queues the superclass write for message with the given setting; the caller does not learn
     * when it is done.
     */
    @Override
    public void addJumpVideoMessageToDB(final DuduMessage message, final int setting) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.addJumpVideoMessageToDB(message, setting);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * msg is read by the task later, so edits made to it after this call can show up in the
     * result.
     */
    @Override
    public void setMessageExtra(final DuduMessage msg, final int setting) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.setMessageExtra(msg, setting);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Chosen at compile time when the second argument is a DuduContact[]; it forwards isGroup to
     * the matching three-argument superclass method.
     */
    @Override
    public void compressImagesAndSend(final String[] srcPath, final DuduContact[] userInfo, final boolean isGroup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.compressImagesAndSend(srcPath, userInfo, isGroup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Chosen when the second argument is a DuduGroup[], so the two-argument superclass overload
     * runs; neither array is copied.
     */
    @Override
    public void compressImagesAndSend(final String[] srcPath, final DuduGroup[] userInfo) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.compressImagesAndSend(srcPath, userInfo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Single-group form: srcPath is shared with the task and userInfo is passed by reference.
     */
    @Override
    public void compressImageAndSendGroup(final String[] srcPath, final DuduGroup userInfo) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.compressImageAndSendGroup(srcPath, userInfo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * No arguments; each call queues a separate run of the superclass method, and runs started
     * close together may overlap.
     */
    @Override
    public void processUnsendDuduMessages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.processUnsendDuduMessages();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * user and statusStr are Strings forwarded as given.
     */
    @Override
    public void sendStatusCommandStr(final String user, final String statusStr) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendStatusCommandStr(user, statusStr);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * code and state are copied ints with no range check here; roomId is forwarded unchanged.
     */
    @Override
    public void sendGroupStatusCommand(final String user, final int code, final int state, final String roomId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendGroupStatusCommand(user, code, state, roomId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Group variant of sendStatusCommandStr, dispatched the same way.
     */
    @Override
    public void sendGroupStatusCommandStr(final String user, final String statusStr) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.sendGroupStatusCommandStr(user, statusStr);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * seq is copied as a long. The tasks have no serial, so two saveMessageSeq calls for one
     * message may reach the superclass in either order.
     */
    @Override
    public void saveMessageSeq(final DuduMessage duduMessage, final long seq) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.saveMessageSeq(duduMessage, seq);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * message is shared by reference; interactive is copied at call time and passed on to the
     * superclass.
     */
    @Override
    public void getVideoShareUrl(final DuduMessage message, final boolean interactive) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DuduMessageActions_.super.getVideoShareUrl(message, interactive);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
