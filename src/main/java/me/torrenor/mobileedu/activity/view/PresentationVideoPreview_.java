/*
 * Builds PresentationVideoPreview instances: each getInstance_ call constructs a new object, and
 * init_ fills its context and its collaborator beans (utils, project factory, costume, contacts,
 * status, events, camera and database handlers) from the given context. rebind swaps the context
 * and runs init_ again. showLastVideo is moved off the calling thread onto a BackgroundExecutor
 * worker.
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

public class PresentationVideoPreview_
    extends PresentationVideoPreview
{

    private Context context_;
    private Object view_;

    /**
     * Private, so instances are made only through getInstance_; view_ is kept but not read in this
     * class.
     */
    private PresentationVideoPreview_(Context context, Object view) {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * No caching: each call yields a separate instance with its own freshly injected
     * collaborators.
     */
    public static PresentationVideoPreview_ getInstance_(Context context, Object view) {
        return new PresentationVideoPreview_(context, view);
    }

    public static PresentationVideoPreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // The base class's context field is set before the beans are created, so anything reading
        // it during init_ sees the new context.
        context = context_;
        utils = UtilsImpl_.getInstance_(context_, this);
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
    }

    /**
     * All collaborators are re-created with the new context, not just the context field.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showLastVideo(final MemberInfo[] members) {
        // Returns at once; the base showLastVideo runs later on a worker thread, so it must not
        // touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PresentationVideoPreview_.super.showLastVideo(members);
                } catch (Throwable e) {
                    // Failures on the worker go to the default uncaught-exception handler instead
                    // of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
