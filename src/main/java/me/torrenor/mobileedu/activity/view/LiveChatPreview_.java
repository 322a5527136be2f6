/*
 * Builds a LiveChatPreview wired with its collaborators and runs showLastVideo off the calling
 * thread. Instances come from getInstance_, which stores a context and an optional owning object
 * and then calls init_ to fill the inherited fields from the handler factories, passing this
 * instance to each. rebind swaps the context and repeats that wiring, which replaces every
 * collaborator. showLastVideo wraps the parent's implementation in a BackgroundExecutor task, and
 * a throwable from it goes to the default uncaught exception handler.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;

import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.UtilsImpl_;

import org.androidannotations.api.BackgroundExecutor;

public class LiveChatPreview_
    extends LiveChatPreview
{

    private Context context_;
    /**
     * Owning object passed by the caller; it is null when the single-argument getInstance_ is
     * used.
     */
    private Object view_;

    private LiveChatPreview_(Context context, Object view) {
        context_ = context;
        view_ = view;
        // Wiring runs inside the constructor, so every collaborator field is set by the time
        // getInstance_ returns.
        init_();
    }

    public static LiveChatPreview_ getInstance_(Context context, Object view) {
        return new LiveChatPreview_(context, view);
    }

    public static LiveChatPreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // Inherited field, set first so it holds the same context that the factories below
        // receive.
        context = context_;
        dbHandler = DBHandler_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
        utils = UtilsImpl_.getInstance_(context_, this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
    }

    /**
     * Re-runs all of init_ with the new context, so each collaborator is replaced rather than only
     * the context field.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showLastVideo(final MemberInfo[] units) {
        // The task is created with an empty id, zero delay and an empty serial, and the call
        // returns before the work runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Qualifying with LiveChatPreview_.super targets the parent method; an
                    // unqualified call would re-enter this override and keep scheduling tasks.
                    LiveChatPreview_.super.showLastVideo(units);
                } catch (Throwable e) {
                    // Catching Throwable here routes failures, errors included, to the
                    // process-wide handler instead of losing them on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
